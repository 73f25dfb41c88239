/*
 * The agent_task_manager tool: the model creates, lists and cancels the assistant's scheduled
 * tasks (an instruction, a time, an optional repeat). A task is stored in agent_tasks and put into
 * WorkManager by AgentTaskScheduler; AgentTaskWorker runs it at its time, and the assistant page's
 * task list shows it.
 */
package me.quanebex.rikkahub.data.ai.tools

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

/** Times as the model gives them and reads them back, in the device's zone. */
internal val AGENT_TASK_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]")

/**
 * Errors go back to the model as a JSON object with a single error field rather than as an
 * exception.
 */
private fun taskError(message: String) = buildJsonObject { put("error", message) }

/**
 * A missing key and a JSON null both read as an empty string, and the value is trimmed, so a
 * whitespace-only instruction counts as missing.
 */
private fun JsonObject.string(key: String) = this[key]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()

/**
 * Formatting a LocalDateTime prints the optional seconds section, so times read back with seconds
 * even when the model gave only minutes.
 */
private fun Long.asTaskTime(): String =
    LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(this), ZoneId.systemDefault()).format(AGENT_TASK_TIME)

internal suspend fun LocalTools.agentTaskCall(input: JsonElement, assistantId: Uuid): JsonElement {
    val args = input.jsonObject
    return when (args.string("action")) {
        "create" -> {
            val instruction = args.string("instruction")
            if (instruction.isEmpty()) return taskError("缺少 instruction（到时要做的事）")
            // Parsing accepts minutes with or without seconds, and any parse failure becomes the
            // format error.
            val time = runCatching { LocalDateTime.parse(args.string("time"), AGENT_TASK_TIME) }.getOrNull()
                ?: return taskError("time 格式应为 yyyy-MM-dd HH:mm")
            // The local time is read in the device's current zone; in a daylight-saving gap
            // java.time shifts it forward, and in an overlap it takes the earlier offset.
            val scheduledTime = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            // A time equal to now is refused too, so a created task always lies strictly in the
            // future.
            if (scheduledTime <= System.currentTimeMillis()) return taskError("time ${args.string("time")} 已经过去")
            // repeat_minutes may be a JSON number or a numeric string; when it is absent or
            // unreadable it becomes 0, which means a single run.
            val repeatMinutes = args["repeat_minutes"]?.jsonPrimitive?.let { it.longOrNull ?: it.contentOrNull?.toLongOrNull() } ?: 0L
            // Negative repeats are clamped to 0, and minutes become milliseconds: 90 gives
            // 5,400,000.
            val task = AgentTaskEntity(
                assistantId = assistantId.toString(),
                taskType = args.string("name").ifEmpty { instruction },
                taskData = instruction,
                scheduledTime = scheduledTime,
                repeatInterval = repeatMinutes.coerceAtLeast(0L) * 60_000,
            )
            // The insert comes first so that the scheduler gets a copy carrying the id the
            // repository assigned.
            val id = agentTaskRepository.insertTask(task)
            agentTaskScheduler.schedule(task.copy(id = id))
            buildJsonObject {
                put("success", true)
                put("task_id", id)
                put("time", scheduledTime.asTaskTime())
            }
        }

        "list" -> {
            // first() takes one snapshot of this assistant's task flow; executed tasks are listed
            // as well, each with its executed flag.
            val tasks = agentTaskRepository.getTasksByAssistant(assistantId.toString()).first()
            buildJsonObject {
                putJsonArray("tasks") {
                    tasks.forEach { task ->
                        addJsonObject {
                            put("task_id", task.id)
                            put("name", task.taskType)
                            put("instruction", task.taskData)
                            put("time", task.scheduledTime.asTaskTime())
                            // Integer division turns the stored milliseconds back into whole
                            // minutes.
                            put("repeat_minutes", task.repeatInterval / 60_000)
                            put("executed", task.isExecuted)
                        }
                    }
                }
            }
        }

        "cancel" -> {
            val id = args["task_id"]?.jsonPrimitive?.let { it.longOrNull ?: it.contentOrNull?.toLongOrNull() }
            // A task that belongs to another assistant is treated as missing; an id that cannot be
            // parsed shows as null in the error.
            val task = id?.let { agentTaskRepository.getTaskById(it) }?.takeIf { it.assistantId == assistantId.toString() }
                ?: return taskError("没有 task_id 为 $id 的任务")
            // The scheduled work is cancelled first, and only then is the row deleted.
            agentTaskScheduler.cancel(task.id)
            agentTaskRepository.deleteTask(task)
            buildJsonObject {
                put("success", true)
                put("task_id", task.id)
            }
        }

        else -> taskError("action 只能是 create、list 或 cancel")
    }
}
