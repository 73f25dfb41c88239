/*
 * Starts the chat foreground service while generating, and stops it only if no jobs remain after a
 * two-second pause.
 */
package me.quanebex.rikkahub.service

import android.content.Context
import kotlinx.coroutines.delay

// 处理前台服务
//  - 当有对话生成时，启动前台服务
internal suspend fun ChatService.handleForegroundState(state: Pair<Boolean, Boolean>) {
    val (isGenerating, hasModel) = state
    if (isGenerating) {
        if (hasModel) {
            ChatForegroundService.start(context)
        }
    } else {
        // wait before re-checking
        delay(2000)
        // 如果已经没有生成任务了，则停止前台服务
        if (_generationJobs.value.isEmpty()) {
            // Checking the live jobs map rather than the passed state avoids stopping when a job
            // began during the delay.
            ChatForegroundService.stop(context)
        }
    }
}
