/*
 * Runs one generation for the chat: sends the context to the chat model's provider, streams the
 * reply as GenerationChunk.Messages, and, while the model asks for tools, runs them (through
 * ToolLoopGuard) and sends their results back for the next reply; pictures a tool made go with its
 * result as image parts. Input transformers rewrite each request's context; output transformers
 * rewrite each reply. The emitted lists always start with the messages the caller passed,
 * unchanged, so a collector can drop them by count.
 */
package me.quanebex.rikkahub.data.ai

import android.content.Context
import android.util.Log
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.Tool
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.ai.ui.handleMessageChunk
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.tools.buildMcpAgentTools
import me.quanebex.rikkahub.data.ai.transformers.InputMessageTransformer
import me.quanebex.rikkahub.data.ai.transformers.OutputMessageTransformer
import me.quanebex.rikkahub.data.ai.transformers.TransformerContext
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.findProvider

private const val TAG = "GenerationHandler"

class GenerationHandler(
    private val context: Context,
    private val providerManager: ProviderManager,
    private val mcpManager: McpManager,
    private val aiLoggingManager: AILoggingManager,
) {
    /**
     * [tools] are offered to the model as they are; when [mcpServerIds] is not empty the MCP agent
     * tools (catalog, schema lookup, call) are offered too. The assistant gives the system prompt,
     * the temperature, whether to stream, and the tool round limit.
     */
    fun generateText(
        settings: Settings,
        model: Model,
        messages: List<UIMessage>,
        assistant: Assistant,
        inputTransformers: List<InputMessageTransformer> = emptyList(),
        outputTransformers: List<OutputMessageTransformer> = emptyList(),
        tools: List<Tool> = emptyList(),
        mcpServerIds: Set<Uuid> = assistant.mcpServers,
    ): Flow<GenerationChunk> = flow {
        val providerSetting = model.findProvider(settings.providers)
            ?: error("No provider serves model ${model.modelId}")
        val provider = providerManager.getProviderByType(providerSetting)
        val ctx = TransformerContext(context, model, assistant, settings, providerManager)
        val allTools = tools + if (mcpServerIds.isNotEmpty()) buildMcpAgentTools(mcpManager) else emptyList()
        val guard = ToolLoopGuard(
            maxToolRounds = assistant.maxToolRounds.coerceIn(ToolLoopGuard.MIN_TOOL_ROUNDS, ToolLoopGuard.MAX_TOOL_ROUNDS),
        )
        var current = messages

        while (true) {
            val request = buildRequest(ctx, current, allTools, inputTransformers)
            val params = TextGenerationParams(model = model, temperature = assistant.temperature, tools = allTools)
            val startedAt = System.currentTimeMillis()
            var raw = current
            try {
                if (assistant.streamOutput) {
                    provider.streamText(providerSetting, request, params).collect { chunk ->
                        raw = raw.handleMessageChunk(chunk)
                        val shown = outputTransformers.fold(listOf(raw.last())) { list, t -> t.visualTransform(ctx, list) }
                        emit(GenerationChunk.Messages(current + shown))
                    }
                } else {
                    raw = raw.handleMessageChunk(provider.generateText(providerSetting, request, params))
                }
            } catch (e: Exception) {
                log(providerSetting, model, assistant, allTools, request, null, e, startedAt)
                throw e
            }
            val reply = raw.lastOrNull()?.takeIf { raw.size > current.size } ?: break
            val finished = outputTransformers.fold(listOf(reply)) { list, t -> t.onGenerationFinish(ctx, list) }
            current = current + finished
            log(providerSetting, model, assistant, allTools, request, reply.toContentText(), null, startedAt)
            emit(GenerationChunk.Messages(current))

            val calls = reply.parts.filterIsInstance<UIMessagePart.ToolCall>()
            if (calls.isEmpty()) break
            val arguments = calls.map { parseArguments(it.arguments) }
            val decisions = guard.evaluateRound(calls.zip(arguments) { call, args ->
                ToolLoopGuard.ToolCallFingerprint(call.toolName, normalize(args).toString())
            })
            val results = calls.indices.map { i ->
                val call = calls[i]
                val content = when (val decision = decisions[i]) {
                    is ToolLoopGuard.CallDecision.Block -> buildJsonObject { put("error", decision.reason) }
                    ToolLoopGuard.CallDecision.Execute -> runTool(allTools, call.toolName, arguments[i])
                }
                UIMessagePart.ToolResult(call.toolCallId, call.toolName, content, arguments[i])
            }
            current = current + UIMessage(role = MessageRole.TOOL, parts = results + results.flatMap(::imagesOf))
            emit(GenerationChunk.Messages(current))
        }
    }.flowOn(Dispatchers.IO)

    /** The context as sent: the assistant's and the tools' prompts as the system message, then the transformed messages. */
    private suspend fun buildRequest(
        ctx: TransformerContext,
        messages: List<UIMessage>,
        tools: List<Tool>,
        inputTransformers: List<InputMessageTransformer>,
    ): List<UIMessage> {
        val prompt = (listOf(ctx.assistant.systemPrompt) + tools.map { it.systemPrompt(ctx.model, messages) })
            .filter { it.isNotBlank() }
            .joinToString("\n\n")
        val withPrompt = when {
            prompt.isEmpty() -> messages
            messages.firstOrNull()?.role == MessageRole.SYSTEM ->
                listOf(UIMessage.system(messages.first().toContentText() + "\n\n" + prompt)) + messages.drop(1)

            else -> listOf(UIMessage.system(prompt)) + messages
        }
        return inputTransformers.fold(withPrompt) { list, t -> t.transform(ctx, list) }
    }

    private suspend fun runTool(tools: List<Tool>, name: String, arguments: JsonElement): JsonElement {
        val tool = tools.find { it.name == name }
            ?: return buildJsonObject { put("error", "Tool $name not found") }
        return try {
            tool.execute(arguments)
        } catch (e: Exception) {
            Log.e(TAG, "tool $name failed", e)
            buildJsonObject { put("error", e.message ?: e.javaClass.simpleName) }
        }
    }

    /** The pictures a tool made, named by their URLs under "images" in its result, as image parts the reply shows. */
    private fun imagesOf(result: UIMessagePart.ToolResult): List<UIMessagePart> =
        ((result.content as? JsonObject)?.get("images") as? JsonArray).orEmpty()
            .mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.let { url -> UIMessagePart.Image(url) } }

    private fun parseArguments(text: String): JsonElement =
        runCatching { jsonInstant.parseToJsonElement(text.ifBlank { "{}" }) }.getOrElse { JsonObject(emptyMap()) }

    /** Object keys sorted at every level, so the same arguments in another order count as the same call. */
    private fun normalize(element: JsonElement): JsonElement = when (element) {
        is JsonObject -> JsonObject(element.entries.sortedBy { it.key }.associate { it.key to normalize(it.value) })
        is JsonArray -> JsonArray(element.map(::normalize))
        else -> element
    }

    private fun log(
        providerSetting: Any,
        model: Model,
        assistant: Assistant,
        tools: List<Tool>,
        request: List<UIMessage>,
        response: String?,
        error: Exception?,
        startedAt: Long,
    ) {
        aiLoggingManager.addLog(
            AILogging(
                providerName = providerSetting.javaClass.simpleName,
                modelId = model.modelId,
                stream = assistant.streamOutput,
                toolNames = tools.map { it.name },
                messageCount = request.size,
                request = jsonInstant.encodeToString(request),
                response = response,
                error = error?.let { it.message ?: it.javaClass.simpleName },
                durationMs = System.currentTimeMillis() - startedAt,
            )
        )
    }
}
