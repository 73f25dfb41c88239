/*
 * Dispatches a milestone tool call for one assistant by its "action" argument: add, update, delete
 * or list, each going through milestoneRepo with the assistant's id as a string. Every branch
 * answers with a JSON object holding a success flag, a new id, a milestones array or an "error"
 * message. An exception thrown inside the try is turned into such an error object instead of
 * propagating.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlin.uuid.Uuid
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import me.quanebex.rikkahub.core.data.db.entity.MilestoneEntity

internal suspend fun LocalTools.milestoneToolCall(
    args: JsonElement,
    assistantId: Uuid
): JsonElement {
    val argsObj = args.jsonObject
    // A missing or null action becomes empty and falls through to the invalid-action branch.
    val action = argsObj["action"]?.jsonPrimitive?.contentOrNull ?: ""

    return try {
        when (action) {
            "add" -> {
                // 时间、标签、描述均为必填项
                val rawTime = argsObj["time"]?.jsonPrimitive?.contentOrNull ?: ""
                val label = argsObj["label"]?.jsonPrimitive?.contentOrNull ?: ""
                val desc = argsObj["description"]?.jsonPrimitive?.contentOrNull ?: ""

                if (rawTime.isBlank() || label.isBlank() || desc.isBlank()) {
                    // This return leaves the whole function, not just the when branch, so the
                    // error object is the result and the repository is never touched.
                    return buildJsonObject { put("error", "添加记录时缺少核心信息（时间、标签或描述）") }
                }

                val newMilestone = MilestoneEntity(
                    assistantId = assistantId.toString(),
                    time = rawTime,
                    label = label,
                    description = desc
                )
                milestoneRepo.addMilestone(newMilestone)
                buildJsonObject {
                    put("success", true)
                    // The id is read from the entity built here, so the caller gets the same id it
                    // can pass to later update or delete calls.
                    put("id", newMilestone.id)
                }
            }

            "update" -> {
                val id = argsObj["id"]?.jsonPrimitive?.contentOrNull ?: ""
                val time = argsObj["time"]?.jsonPrimitive?.contentOrNull
                val label = argsObj["label"]?.jsonPrimitive?.contentOrNull
                val desc = argsObj["description"]?.jsonPrimitive?.contentOrNull

                // The record is looked up only among this assistant's milestones, so an id
                // belonging to another assistant is reported as not found.
                val current = milestoneRepo.getMilestones(assistantId.toString())
                    .find { it.id == id }
                if (current != null) {
                    // Fields absent from the arguments keep their stored values; for example,
                    // passing only label changes the label while time and description stay as
                    // before, but a present empty string is not null and does overwrite.
                    val updated = current.copy(
                        time = time ?: current.time,
                        label = label ?: current.label,
                        description = desc ?: current.description
                    )
                    milestoneRepo.updateMilestone(updated)
                    buildJsonObject { put("success", true) }
                } else {
                    buildJsonObject { put("error", "未找到对应的里程碑记录") }
                }
            }

            "delete" -> {
                val id = argsObj["id"]?.jsonPrimitive?.contentOrNull ?: ""
                // Delete goes by id alone and reports success whenever the repository call returns
                // without throwing.
                milestoneRepo.deleteMilestone(id)
                buildJsonObject { put("success", true) }
            }

            "list" -> {
                val list = milestoneRepo.getMilestones(assistantId.toString())
                buildJsonObject {
                    // Each entity is flattened to an object with its four fields; an assistant
                    // with no milestones yields an empty array.
                    put("milestones", JsonArray(list.map { m ->
                        buildJsonObject {
                            put("id", m.id)
                            put("time", m.time)
                            put("label", m.label)
                            put("description", m.description)
                        }
                    }))
                }
            }

            else -> buildJsonObject { put("error", "无效操作") }
        }
    } catch (e: Exception) {
        // Exceptions from the repository end here; their message, or a fixed fallback when it is
        // null, becomes the error text.
        buildJsonObject { put("error", e.message ?: "操作异常") }
    }
}
