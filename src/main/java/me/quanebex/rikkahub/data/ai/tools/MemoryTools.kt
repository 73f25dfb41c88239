/*
 * The assistant's own memory tools: create_memory stores a memory of the assistant and returns its
 * id, edit_memory replaces a memory's text, delete_memory removes it. An id that is not one of the
 * assistant's memories is refused with an error the model reads. ChatService offers them while the
 * assistant's memory is on; the chat's timeline reads their arguments and results (TimelineEntry).
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.Tool
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import kotlin.uuid.Uuid

fun buildMemoryTools(memoryRepository: MemoryRepository, assistantId: Uuid): List<Tool> {
    val owner = assistantId.toString()
    fun params(vararg names: String) = {
        InputSchema.Obj(
            properties = buildJsonObject {
                names.forEach { name ->
                    putJsonObject(name) {
                        put("type", if (name == "id") "integer" else "string")
                        put("description", if (name == "id") "记忆 ID" else "记忆内容")
                    }
                }
            },
            required = names.toList(),
        )
    }
    fun JsonObject.text(name: String) = (get(name) as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
    // The memory named by the arguments' id, when it is one of this assistant's.
    suspend fun JsonObject.memoryId() = text("id").toIntOrNull()
        ?.takeIf { memoryRepository.getMemoryById(it)?.assistantId == owner }
    fun error(message: String) = buildJsonObject { put("success", false); put("error", message) }
    return listOf(
        Tool(
            name = "create_memory",
            description = "记住关于用户或对话的一条长期信息（用户让你记住某事，或出现值得长期记住的事实时）。",
            parameters = params("content"),
            execute = { input ->
                val content = (input as? JsonObject)?.text("content").orEmpty()
                if (content.isBlank()) error("缺少 content")
                else buildJsonObject { put("success", true); put("id", memoryRepository.addMemory(owner, content)) }
            },
        ),
        Tool(
            name = "edit_memory",
            description = "修改一条已有记忆的内容。",
            parameters = params("id", "content"),
            execute = { input ->
                val args = input as? JsonObject ?: JsonObject(emptyMap())
                val id = args.memoryId()
                val content = args.text("content")
                when {
                    id == null -> error("记忆不存在：${args.text("id")}")
                    content.isBlank() -> error("缺少 content")
                    else -> {
                        memoryRepository.updateContent(id, content)
                        buildJsonObject { put("success", true); put("id", id) }
                    }
                }
            },
        ),
        Tool(
            name = "delete_memory",
            description = "删除一条已有记忆。",
            parameters = params("id"),
            execute = { input ->
                val args = input as? JsonObject ?: JsonObject(emptyMap())
                val id = args.memoryId()
                if (id == null) error("记忆不存在：${args.text("id")}")
                else {
                    memoryRepository.deleteMemory(id)
                    buildJsonObject { put("success", true); put("id", id) }
                }
            },
        ),
    )
}
