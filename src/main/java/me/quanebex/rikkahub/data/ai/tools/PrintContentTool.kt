/*
 * Exposes thermal printing to the AI model as a tool with three actions. The execute lambda reads
 * the action and sends it to one of three private handlers. Print creates a task through
 * PrintTaskManager. Status and retry find an existing task in the manager's current task list by
 * its ID. Every handler returns a JsonObject whose success flag, error text and note tell the
 * model what it may tell the user. Retry is gated on the task's recorded state so that paper that
 * may already have printed is never printed again.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.Tool
import me.quanebex.rikkahub.data.print.CreatePrintTaskResult
import me.quanebex.rikkahub.data.print.PrintTask
import me.quanebex.rikkahub.data.print.PrintTaskManager
import me.quanebex.rikkahub.data.print.PrintTaskStatus

/**
 * System prompt attached to the tool. Its status names, retry conditions and confirmation flow
 * match the strings the handlers below return, so a change to either side should be mirrored in
 * the other.
 */
private const val PRINT_CONTENT_SYSTEM_PROMPT = """print_content 使用规范：
1. 用途：把 Markdown 内容打印到用户配置的热敏打印机（PD01，58mm 打印宽度）。适合日程、待办、笔记、摘要、清单、短文章等。
2. content 语法边界：# 标题、段落、- 无序列表、1. 有序列表、- [x]/- [ ] 任务复选框、> 引用、--- 分隔线、**加粗**；不支持表格与图片，请改用列表结构（窄纸张下用短行、精炼表达）。
3. title 为可选的打印任务标题，建议简短概括内容主题。
4. 确认流程：默认每次打印需要用户确认。action=print 后若返回 status=awaiting_confirmation，说明任务已创建并在聊天中展示打印预览卡片，用户会在卡片上确认或取消；此时你只能告知"已准备好打印、等待用户确认"，不得声称已经打印成功。
5. 若返回 status=executing（用户已开启自动打印），说明任务已开始执行，可告知用户正在打印；出纸需要数秒到数十秒。
6. 若返回 error 提示未配置打印机，请引导用户到 设置 → 扩展服务 → 打印机服务 添加设备；不要重复调用本工具。
7. 不要为同一内容重复创建打印任务；用户明确要求重打时才再次调用。
8. 状态查询（action=status + task_id）：返回任务实时状态。completed 仅代表打印数据已全部发送，不代表已确认物理出纸；awaiting_confirmation 表示等待用户在卡片上确认，请提醒用户查看卡片。
9. 失败重试（action=retry + task_id）：仅当任务 failed 且 sent_rows=0（尚未打印任何内容）时允许，重试沿用原任务不会重复出纸；outcome_unknown（结果未知，可能已部分出纸）的任务禁止重试或重打，必须由用户检查纸张后决定。"""

/** 把热敏打印任务状态渲染为给 AI 的中文短状态。 */
private fun PrintTaskStatus.toAiText(): String = when (this) {
    // Each text starts with the lowercase enum name, the same spelling buildTaskStatusJson writes
    // into "status". The when has no else branch, so any new PrintTaskStatus value must get a
    // branch here.
    PrintTaskStatus.PREPARING -> "preparing（准备中）"
    PrintTaskStatus.AWAITING_CONFIRMATION -> "awaiting_confirmation（等待用户在卡片上确认）"
    PrintTaskStatus.CONNECTING -> "connecting（正在连接打印机）"
    PrintTaskStatus.SENDING -> "sending（正在发送打印数据）"
    // Completed means only that all rows were sent. The printer gives no confirmation that paper
    // came out.
    PrintTaskStatus.COMPLETED -> "completed（打印数据已全部发送，物理出纸未经协议确认）"
    PrintTaskStatus.FAILED -> "failed（已失败）"
    PrintTaskStatus.CANCELLED -> "cancelled（已取消）"
    PrintTaskStatus.OUTCOME_UNKNOWN -> "outcome_unknown（结果未知，可能已部分出纸）"
}

/** 按内存中的任务对象构造任务状态 JSON。 */
private fun buildTaskStatusJson(task: PrintTask): JsonObject {
    val record = task.record
    return buildJsonObject {
        put("success", true)
        put("task_id", record.taskId)
        put("title", record.title)
        // The status field is the enum name lowercased, for example OUTCOME_UNKNOWN becomes
        // "outcome_unknown", which matches the values the system prompt names.
        put("status", record.status.name.lowercase())
        put("status_text", record.status.toAiText())
        put("sent_rows", record.sentRows)
        put("total_rows", record.rowCount)
        // The error key appears only when the record holds an error message. Otherwise it is left
        // out rather than set to null.
        record.errorMessage?.let { put("error", it) }
        // Branches are tested in order. A failed task gets the retry hint only when sentRows is 0,
        // the same condition retryPrintTask enforces. Any status without its own branch gets the
        // generic polling note.
        put(
            "note", when {
                record.status == PrintTaskStatus.AWAITING_CONFIRMATION ->
                    "任务等待用户在聊天卡片上确认，请提醒用户查看并确认，不要代替用户声称已打印。"

                record.status == PrintTaskStatus.COMPLETED ->
                    "数据已全部发送即视为完成；物理出纸需数秒，请勿断言打印机已出纸完成。"

                record.status == PrintTaskStatus.FAILED && record.sentRows == 0 ->
                    "尚未打印任何内容，可用 action=retry 重试；请先把失败原因转述给用户。"

                record.status == PrintTaskStatus.OUTCOME_UNKNOWN ->
                    "可能已部分出纸，禁止自动重试或重打，请让用户检查纸张后明确决定。"

                record.status == PrintTaskStatus.FAILED ->
                    "任务已失败且已发送部分数据，可能已部分出纸，不能自动重试或重打；请把失败原因转述给用户，让其检查纸张后决定。"

                record.status == PrintTaskStatus.CANCELLED ->
                    "任务已取消，不会继续打印；用户明确要求时才可重新 action=print 创建任务。"

                else -> "任务执行中，可用 action=status 查询进度（建议间隔 10 秒以上，不要密集查询）。"
            }
        )
    }
}

/**
 * The execute lambda captures printTaskManager, so every call of this tool works on that manager's
 * single task list.
 */
fun getPrintContentTool(printTaskManager: PrintTaskManager): Tool {
    return Tool(
        name = "print_content",
        description = "把 Markdown 内容打印到用户的热敏打印机（PD01）。默认每次打印需要用户在聊天卡片上确认；" +
                "用户开启自动打印后直接执行。支持 action=status 查询打印任务实时状态、action=retry 重试尚未出纸的失败任务。" +
                "未配置打印机时返回错误，需引导用户先在打印机服务页面添加设备。",
        parameters = {
            InputSchema.Obj(
                properties = buildJsonObject {
                    put("action", buildJsonObject {
                        put("type", "string")
                        put(
                            "description",
                            "print=创建打印任务（默认）；status=查询任务实时状态；retry=重试零出纸的失败任务"
                        )
                        // The enum lists three actions, but the schema requires only action.
                        // Whether content or task_id is needed depends on the action and is
                        // checked inside each handler.
                        put("enum", JsonArray(listOf(JsonPrimitive("print"), JsonPrimitive("status"), JsonPrimitive("retry"))))
                    })
                    put("content", buildJsonObject {
                        put("type", "string")
                        put(
                            "description",
                            "print：要打印的 Markdown 内容。支持标题/段落/有序无序列表/任务复选框/引用/分隔线/加粗；" +
                                "不支持表格与图片（请用列表）。内容应为面向纸张阅读的最终排版。"
                        )
                    })
                    put("title", buildJsonObject {
                        put("type", "string")
                        put("description", "print：可选，打印任务标题（用于任务卡片与历史记录）")
                    })
                    put("task_id", buildJsonObject {
                        put("type", "string")
                        put("description", "status/retry：目标打印任务 ID（来自 print 返回值）")
                    })
                },
                required = listOf("action")
            )
        },
        systemPrompt = { _, _ -> PRINT_CONTENT_SYSTEM_PROMPT },
        execute = { inputObj ->
            try {
                // jsonObject throws when the input is not a JSON object, and jsonPrimitive throws
                // when action is an array or object. The catch below turns both into a failure
                // result.
                val params = inputObj.jsonObject
                // A missing or JSON-null action defaults to print. Any other unrecognised string
                // also falls to the else branch, so action "foo" still creates a print task.
                when (params["action"]?.jsonPrimitive?.contentOrNull ?: "print") {
                    "status" -> queryPrintStatus(printTaskManager, params)
                    "retry" -> retryPrintTask(printTaskManager, params)
                    else -> createPrintTask(printTaskManager, params)
                }
            } catch (e: Exception) {
                // Any exception from parsing or from the manager becomes a failure object. It
                // carries the exception message, or the class name when there is no message, so
                // the model always gets JSON back.
                buildJsonObject {
                    put("success", false)
                    put("error", "打印工具执行失败：${e.message ?: e.javaClass.simpleName}")
                }
            }
        }
    )
}

/** action=status：按 task_id 返回任务实时状态（含进度）。 */
private fun queryPrintStatus(printTaskManager: PrintTaskManager, params: JsonObject): JsonObject {
    // Trimming followed by orEmpty sends a missing, null or whitespace-only task_id to the same
    // empty-ID error.
    val taskId = params["task_id"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
    if (taskId.isEmpty()) {
        return buildJsonObject {
            put("success", false)
            put("error", "status 查询需要提供 task_id")
        }
    }
    // Looks the task up in the current value of the manager's tasks state. A task that has been
    // cleared from that list is reported as missing.
    val task = printTaskManager.tasks.value.firstOrNull { it.record.taskId == taskId }
    if (task == null) {
        return buildJsonObject {
            put("success", false)
            put(
                "error",
                "任务不存在或已被清理，请确认 task_id；必要时可重新 action=print 创建任务"
            )
        }
    }
    return buildTaskStatusJson(task)
}

/** action=retry：重试尚未出纸的失败任务。仅 failed 且 sent_rows=0 允许，防止部分出纸后重打。 */
private suspend fun retryPrintTask(printTaskManager: PrintTaskManager, params: JsonObject): JsonObject {
    val taskId = params["task_id"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
    if (taskId.isEmpty()) {
        return buildJsonObject {
            put("success", false)
            put("error", "retry 需要提供 task_id")
        }
    }
    val task = printTaskManager.tasks.value.firstOrNull { it.record.taskId == taskId }
    if (task == null) {
        return buildJsonObject {
            put("success", false)
            put("error", "任务不存在或已被清理，请重新 action=print 创建任务")
        }
    }
    val record = task.record
    // The checks run in order and the first one that matches is reported. For example, a failed
    // task with 3 of 40 rows sent gets the partial-output reason. A cancelled task gets the
    // not-failed reason.
    val refuseReason: String? = when {
        record.status != PrintTaskStatus.FAILED ->
            "仅失败任务可重试（当前状态：${record.status.toAiText()}）"

        record.sentRows > 0 ->
            "该任务已发送部分数据（${record.sentRows}/${record.rowCount} 行），可能已部分出纸，不能自动重试；请让用户检查纸张后决定是否重新打印"

        // A null or blank content leaves nothing to resend, so the retry is refused even though
        // the task failed with zero rows sent.
        record.content.isNullOrBlank() ->
            "任务内容已随历史清理（应用重启后失败任务不再支持自动重试），请重新 action=print 创建任务"

        else -> null
    }
    if (refuseReason != null) {
        return buildJsonObject {
            put("success", false)
            put("error", refuseReason)
        }
    }
    // The checks above ran against a snapshot of the task. If the manager returns false, the task
    // did not restart, and the reply points the model to action=status instead of claiming
    // success.
    return if (printTaskManager.retry(taskId)) {
        buildJsonObject {
            put("success", true)
            put("task_id", taskId)
            put("status", "executing")
            put("message", "已重新开始打印，沿用原任务内容，不会重复出纸")
            put("note", "请告知用户正在重试打印；结果可用 action=status 查询。")
        }
    } else {
        buildJsonObject {
            put("success", false)
            put("error", "重试未执行（任务状态已变化），可用 action=status 查询最新状态")
        }
    }
}

/** action=print：校验内容并创建打印任务；被拒绝时返回错误信息。 */
private suspend fun createPrintTask(printTaskManager: PrintTaskManager, params: JsonObject): JsonObject {
    // Whitespace-only content is rejected before the manager is called. Only the trimmed text is
    // passed on to be printed.
    val content = params["content"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
    if (content.isEmpty()) {
        return buildJsonObject {
            put("success", false)
            put("error", "content 不能为空")
        }
    }
    // The title is not trimmed. An absent title becomes an empty string, which is still passed to
    // createPrintTask.
    val title = params["title"]?.jsonPrimitive?.contentOrNull.orEmpty()
    return when (val result = printTaskManager.createPrintTask(title, content)) {
        is CreatePrintTaskResult.Created -> {
            // autoPrint alone decides the status the model is told. Executing means printing has
            // already started, while awaiting_confirmation means the user must still confirm on
            // the card.
            val status = if (result.autoPrint) "executing" else "awaiting_confirmation"
            buildJsonObject {
                put("success", true)
                put("task_id", result.taskId)
                put("status", status)
                put(
                    "message",
                    if (result.autoPrint) "打印任务已创建并开始执行，请稍候出纸"
                    else "打印任务已创建，等待用户在聊天卡片上确认"
                )
                put(
                    "note",
                    if (result.autoPrint) "任务已开始执行，可告知用户正在打印；出纸需要数秒到数十秒，可用 action=status 查询进度。"
                    else "请告知用户打印已就绪、等待其在任务卡片上点击确认；用户未确认前不得声称已打印。"
                )
            }
        }

        is CreatePrintTaskResult.Rejected -> buildJsonObject {
            put("success", false)
            // The manager's rejection message is passed on unchanged as the error text.
            put("error", result.message)
        }
    }
}
