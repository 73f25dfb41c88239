/*
 * Builds the two model-callable tools that read and cancel background tasks through a shared
 * BackgroundTaskManager. Both read an optional "task_id" string from the JSON arguments, where a
 * missing, non-string or blank value counts as absent. They then look the task up by id and refuse
 * it when its agentId is set and differs from assistantId. Every outcome comes back as a JSON
 * object rather than a thrown error, usually a success flag with either data or an error message.
 * The get tool also uses conversationId to list recent tasks, while the cancel tool needs only the
 * assistant.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlin.uuid.Uuid
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.Tool
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskManager
import me.quanebex.rikkahub.data.backgroundtask.CancelTaskOutcome

/** 本地后台任务工具：查询后台任务（get_background_task）与取消任务（cancel_background_task） */
fun buildBackgroundTaskTools(
    backgroundTaskManager: BackgroundTaskManager,
    assistantId: Uuid,
    conversationId: Uuid,
): List<Tool> = listOf(
    buildGetBackgroundTaskTool(backgroundTaskManager, assistantId, conversationId),
    buildCancelBackgroundTaskTool(backgroundTaskManager, assistantId),
)

/**
 * 查询单个后台任务状态与结果（task_id 缺省时返回当前会话最近 10 个任务）。
 * 含 agentId 归属校验（防止跨助手查询）。
 */
private fun buildGetBackgroundTaskTool(
    backgroundTaskManager: BackgroundTaskManager,
    assistantId: Uuid,
    conversationId: Uuid,
): Tool = Tool(
    name = "get_background_task",
    description = "查询后台任务（如电台音频生成）的状态与结果。status 取值：queued=排队中 / running=生成中 / committing=正在提交" +
        "结果 / succeeded=已成功 / failed=已失败 / cancelled=已取消。使用规则：" +
        "任务刚创建时已返回 task_id，无需立即查询；用户询问进度、任务完成回调未送达、或需要核实结果时调用；" +
        "task_id 缺省时返回当前会话最近 10 个任务。任务未完成时如实告知仍在进行，不得误报失败；" +
        "失败时按 error_message 向用户解释，不得虚构成功。",
    parameters = {
        InputSchema.Obj(
            properties = buildJsonObject {
                // Not listed as required, so the model may omit it; omitted or blank ids switch
                // execute to list mode.
                put("task_id", buildJsonObject {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("任务 ID；缺省时返回当前会话最近的任务列表"))
                })
            },
        )
    },
    systemPrompt = { _, _ -> "" },
    execute = {
        val taskId = ((it as? JsonObject)?.get("task_id") as? JsonPrimitive)?.content?.takeIf { s -> s.isNotBlank() }
        if (taskId != null) {
            // The lookup is by id alone, not by conversation, so any task id is found; ownership
            // is enforced only by the agentId check that follows.
            val task = backgroundTaskManager.getTaskById(taskId)
            if (task == null) {
                buildJsonObject {
                    put("success", JsonPrimitive(false))
                    put("error", JsonPrimitive("任务不存在：$taskId"))
                }
            } else if (!task.agentId.isNullOrBlank() && task.agentId != assistantId.toString()) {
                // Reached only when agentId is non-blank and differs from assistantId.toString();
                // tasks with a null or blank agentId pass and are readable by any assistant.
                buildJsonObject {
                    put("success", JsonPrimitive(false))
                    put("error", JsonPrimitive("该任务不属于当前助手，无权查询"))
                }
            } else {
                buildJsonObject {
                    put("success", JsonPrimitive(true))
                    // The single-task reply uses the same buildTaskSummary shape as each list
                    // entry, so callers parse both modes alike.
                    put("task", backgroundTaskManager.buildTaskSummary(task))
                }
            }
        } else {
            // List mode filters by the current conversation and caps the result at 10. It applies
            // no agentId check, and an empty result still replies success true with count 0 and an
            // empty array.
            val tasks = backgroundTaskManager.getRecentTasks(
                conversationId = conversationId.toString(),
                limit = 10,
            )
            buildJsonObject {
                put("success", JsonPrimitive(true))
                put("count", JsonPrimitive(tasks.size))
                put("tasks", JsonArray(tasks.map { backgroundTaskManager.buildTaskSummary(it) }))
            }
        }
    },
)

/**
 * 取消后台任务（仅排队中/执行中可取消；committing（提交结果）/已完成 → 无法取消）。
 * 只能取消当前助手发起的任务。
 */
private fun buildCancelBackgroundTaskTool(
    backgroundTaskManager: BackgroundTaskManager,
    assistantId: Uuid,
): Tool = Tool(
    name = "cancel_background_task",
    description = "取消指定的后台任务。仅排队中/执行中的任务可取消；任务正在提交结果或已完成时无法取消。只能取消你自己" +
        "（当前助手）发起的任务。用户明确要求取消任务时调用；任务完成后用户要求撤销时如实告知无法取消。",
    parameters = {
        InputSchema.Obj(
            properties = buildJsonObject {
                // Declared required, yet execute still validates it because the schema is only
                // advisory to the model.
                put("task_id", buildJsonObject {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("要取消的任务 ID"))
                })
            },
            required = listOf("task_id"),
        )
    },
    systemPrompt = { _, _ -> "" },
    execute = {
        val taskId = ((it as? JsonObject)?.get("task_id") as? JsonPrimitive)?.content?.takeIf { s -> s.isNotBlank() }
        if (taskId.isNullOrBlank()) {
            // This reply carries only an error key, with no success flag, unlike the other
            // branches.
            buildJsonObject { put("error", JsonPrimitive("task_id 为必填参数")) }
        } else {
            // The lookup and ownership check run before cancelTask, so a task belonging to another
            // assistant never reaches the manager.
            val task = backgroundTaskManager.getTaskById(taskId)
            if (task == null) {
                buildJsonObject {
                    put("success", JsonPrimitive(false))
                    put("error", JsonPrimitive("任务不存在：$taskId"))
                }
            } else if (!task.agentId.isNullOrBlank() && task.agentId != assistantId.toString()) {
                buildJsonObject {
                    put("success", JsonPrimitive(false))
                    put("error", JsonPrimitive("该任务不属于当前助手，无权取消"))
                }
            } else {
                // The three outcomes are handled exhaustively. NotCancellable passes the manager's
                // reason through verbatim, and NotFound reuses the lookup-failure message.
                when (val outcome = backgroundTaskManager.cancelTask(taskId)) {
                    is CancelTaskOutcome.Cancelled -> buildJsonObject {
                        put("success", JsonPrimitive(true))
                        put("task_id", JsonPrimitive(taskId))
                        put("message", JsonPrimitive("任务已取消，未完成的部分不会生成"))
                    }
                    is CancelTaskOutcome.NotCancellable -> buildJsonObject {
                        put("success", JsonPrimitive(false))
                        put("error", JsonPrimitive(outcome.reason))
                    }
                    CancelTaskOutcome.NotFound -> buildJsonObject {
                        put("success", JsonPrimitive(false))
                        put("error", JsonPrimitive("任务不存在：$taskId"))
                    }
                }
            }
        }
    },
)
