package me.quanebex.ai.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessage

/**
 * A function the model may call. [parameters] gives the schema of its arguments, [systemPrompt]
 * adds text to the system prompt while the tool is offered, and [execute] runs it on the
 * arguments the model sent.
 */
data class Tool(
    val name: String,
    val description: String,
    val parameters: () -> InputSchema? = { null },
    val systemPrompt: (model: Model, messages: List<UIMessage>) -> String = { _, _ -> "" },
    val execute: suspend (JsonElement) -> JsonElement,
)

@Serializable
sealed class InputSchema {
    /** A JSON Schema of type object: [properties] maps each name to its schema. */
    @Serializable
    @SerialName("object")
    data class Obj(
        val properties: JsonObject,
        val required: List<String>? = null,
    ) : InputSchema()
}

/** The schema as a JSON Schema object, as the APIs take it. */
internal fun InputSchema.toJsonSchema(): JsonObject = when (this) {
    is InputSchema.Obj -> buildJsonObject {
        put("type", JsonPrimitive("object"))
        put("properties", properties)
        required?.let { put("required", JsonArray(it.map(::JsonPrimitive))) }
    }
}
