/*
 * Holds one module-internal constant used as a header for background-task callback text.
 */
package me.quanebex.rikkahub.data.backgroundtask

internal object BackgroundTaskCallbackHeader {
    const val INSTRUCTION_HEADER = "【系统自动化指令 - 后台任务完成】"
}
