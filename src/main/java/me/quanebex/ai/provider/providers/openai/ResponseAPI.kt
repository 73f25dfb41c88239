package me.quanebex.ai.provider.providers.openai

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import me.quanebex.ai.provider.Model
import me.quanebex.ai.registry.ModelRegistry
import me.quanebex.ai.ui.UIMessagePart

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
