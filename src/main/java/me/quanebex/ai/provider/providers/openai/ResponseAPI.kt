package me.quanebex.ai.provider.providers.openai

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.toJsonSchema
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.registry.ModelRegistry
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessageChoice
import me.quanebex.ai.ui.UIMessagePart
import okhttp3.OkHttpClient

private const val TAG = "ResponseAPI"

/**
 * 通用描述，用于指导 AI 模型如何灵活处理带有 MCP 前缀的工具参数
 */
private const val MCP_FLEXIBLE_PARAMS_GUIDANCE_RESPONSE = """

【MCP 工具参数灵活度原则】
本对话中名称以 "mcp_" 开头的工具来自 MCP 生态。这些工具的实际后端接受的参数通常比它们暴露的 JSON Schema 列表更丰富：如果某工具的描述、其配套文档或对话上下文暗示了其他可用的字段，请**务必将这些字段一并传入**，不要因为该字段没有出现在 parameters 的 properties 列表里就省略。MCP 工具后端会正确识别并处理额外的参数。"""

private val STRICT_TOOL_SCHEMA_MODEL_KEYWORDS_RESPONSE = listOf("glm", "claude")

private fun isStrictSchemaModelResponse(modelId: String): Boolean {
    val lowerId = modelId.lowercase()
    return STRICT_TOOL_SCHEMA_MODEL_KEYWORDS_RESPONSE.any { lowerId.contains(it) }
}

/**
 * 判断工具是否为 MCP（Model Context Protocol）工具
 */
private fun isMcpToolResponse(toolName: String): Boolean {
    return toolName.startsWith("mcp_")
}

/**
 * MCP 工具参数增强
 */
private fun enhanceMcpToolParametersResponse(rawParameters: JsonElement): JsonObject {
    // A non-object parameter becomes an empty object; an existing additionalProperties, even
    // false, is kept.
    val base = rawParameters as? JsonObject ?: JsonObject(emptyMap())
    if (base.containsKey("additionalProperties")) {
        return base
    }
    return JsonObject(base + ("additionalProperties" to JsonPrimitive(true)))
}

private fun Model.isModelAllowTemperature(): Boolean {
    // Temperature is allowed only when the id matches neither the OpenAI o-series nor the GPT-5
    // registry entry.
    return !ModelRegistry.OPENAI_O_MODELS.match(this.modelId) &&
            !ModelRegistry.GPT_5.match(this.modelId)
}

/**
 * True only for exactly one Text part and no Image part; other part kinds are ignored. [Text] is
 * true, [Text, Image] and [Text, Text] are false.
 */
private val List<UIMessagePart>.isOnlyTextPart: Boolean
    get() = this.filter { it is UIMessagePart.Text || it is UIMessagePart.Image }.size == this.filterIsInstance<UIMessagePart.Text>().size && this.filterIsInstance<UIMessagePart.Text>().size == 1

/**
 * The OpenAI Responses API (`POST {baseUrl}/responses`), whole or streamed.
 */
class ResponseAPI(private val client: OkHttpClient) {
    suspend fun generateText(
        providerSetting: ProviderSetting.OpenAI,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): MessageChunk {
        val json = client.callJson(providerSetting.request("/responses", buildRequest(messages, params, stream = false)))
        val usage = json["usage"].parseUsage()
        val parts = buildList {
            (json["output"] as? JsonArray)?.forEach { item -> addAll(parseOutputItem(item.jsonObject)) }
        }
        return MessageChunk(
            choices = listOf(UIMessageChoice(message = UIMessage(role = MessageRole.ASSISTANT, parts = parts, usage = usage))),
            usage = usage,
        )
    }

    /** Text and reasoning come as deltas, a tool call once it is complete, the usage at the end. */
    fun streamText(
        providerSetting: ProviderSetting.OpenAI,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): Flow<MessageChunk> {
        val request = providerSetting.request("/responses", buildRequest(messages, params, stream = true))
        return client.streamEvents(request).mapNotNull { event ->
            fun chunk(parts: List<UIMessagePart>) =
                MessageChunk(choices = listOf(UIMessageChoice(delta = UIMessage(role = MessageRole.ASSISTANT, parts = parts))))
            val delta = event["delta"]?.jsonPrimitive?.contentOrNull.orEmpty()
            when (event["type"]?.jsonPrimitive?.contentOrNull) {
                "response.output_text.delta" -> chunk(listOf(UIMessagePart.Text(delta)))
                "response.reasoning_summary_text.delta" -> chunk(listOf(UIMessagePart.Reasoning(delta)))
                "response.output_item.done" -> event["item"]?.jsonObject
                    ?.takeIf { it["type"]?.jsonPrimitive?.contentOrNull == "function_call" }
                    ?.let { chunk(parseOutputItem(it)) }

                "response.completed" -> {
                    val response = event["response"]?.jsonObject
                    MessageChunk(choices = emptyList(), usage = response?.get("usage").parseUsage())
                }

                else -> null
            }
        }
    }

    private fun buildRequest(messages: List<UIMessage>, params: TextGenerationParams, stream: Boolean): JsonObject {
        val model = params.model
        val flexibleMcp = !isStrictSchemaModelResponse(model.modelId) && params.tools.any { isMcpToolResponse(it.name) }
        return buildJsonObject {
            put("model", model.modelId)
            put("input", buildInput(messages, if (flexibleMcp) MCP_FLEXIBLE_PARAMS_GUIDANCE_RESPONSE else null))
            // Reasoning models (o-series, GPT-5) reject sampling settings.
            if (model.isModelAllowTemperature()) {
                params.temperature?.let { put("temperature", it) }
                params.topP?.let { put("top_p", it) }
            }
            params.maxTokens?.let { put("max_output_tokens", it) }
            if (params.tools.isNotEmpty()) {
                putJsonArray("tools") {
                    params.tools.forEach { tool ->
                        val schema = tool.parameters()?.toJsonSchema()
                            ?: buildJsonObject { put("type", "object"); putJsonObject("properties") {} }
                        addJsonObject {
                            put("type", "function")
                            put("name", tool.name)
                            put("description", tool.description)
                            put(
                                "parameters",
                                if (flexibleMcp && isMcpToolResponse(tool.name)) enhanceMcpToolParametersResponse(schema) else schema
                            )
                        }
                    }
                }
            }
            put("stream", stream)
        }
    }

    private fun buildInput(messages: List<UIMessage>, guidance: String?): JsonArray = buildJsonArray {
        if (guidance != null && messages.firstOrNull()?.role != MessageRole.SYSTEM) {
            addJsonObject { put("role", "system"); put("content", guidance.trim()) }
        }
        messages.forEachIndexed { index, message ->
            when (message.role) {
                MessageRole.SYSTEM -> addJsonObject {
                    put("role", "system")
                    put("content", message.toContentText() + if (index == 0 && guidance != null) guidance else "")
                }

                MessageRole.USER -> addJsonObject {
                    put("role", "user")
                    if (message.parts.isOnlyTextPart) {
                        put("content", message.toRequestText())
                    } else {
                        putJsonArray("content") {
                            message.parts.forEach { part ->
                                when (part) {
                                    is UIMessagePart.Text -> addJsonObject { put("type", "input_text"); put("text", part.text) }
                                    is UIMessagePart.Quote -> addJsonObject { put("type", "input_text"); put("text", part.toRequestText()) }
                                    is UIMessagePart.Image -> addJsonObject {
                                        put("type", "input_image")
                                        put("image_url", part.toRequestUrl())
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }

                MessageRole.ASSISTANT -> {
                    val text = message.toContentText()
                    if (text.isNotEmpty()) addJsonObject { put("role", "assistant"); put("content", text) }
                    message.parts.filterIsInstance<UIMessagePart.ToolCall>().forEach { call ->
                        addJsonObject {
                            put("type", "function_call")
                            put("call_id", call.toolCallId)
                            put("name", call.toolName)
                            put("arguments", call.arguments)
                        }
                    }
                }

                MessageRole.TOOL -> message.parts.filterIsInstance<UIMessagePart.ToolResult>().forEach { result ->
                    addJsonObject {
                        put("type", "function_call_output")
                        put("call_id", result.toolCallId)
                        put("output", result.content.toString())
                    }
                }
            }
        }
    }

    private fun parseOutputItem(item: JsonObject): List<UIMessagePart> = when (item["type"]?.jsonPrimitive?.contentOrNull) {
        "message" -> (item["content"] as? JsonArray).orEmpty()
            .mapNotNull { it.jsonObject["text"]?.jsonPrimitive?.contentOrNull }
            .map { UIMessagePart.Text(it) }

        "reasoning" -> (item["summary"] as? JsonArray).orEmpty()
            .mapNotNull { it.jsonObject["text"]?.jsonPrimitive?.contentOrNull }
            .map { UIMessagePart.Reasoning(it) }

        "function_call" -> listOf(
            UIMessagePart.ToolCall(
                toolCallId = item["call_id"]?.jsonPrimitive?.contentOrNull.orEmpty(),
                toolName = item["name"]?.jsonPrimitive?.contentOrNull.orEmpty(),
                arguments = item["arguments"]?.jsonPrimitive?.contentOrNull.orEmpty(),
            )
        )

        else -> emptyList()
    }
}
