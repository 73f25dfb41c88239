package me.quanebex.ai.provider

import android.app.Application
import org.robolectric.annotation.Config
import java.util.Base64
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.TokenUsage
import me.quanebex.ai.core.Tool
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.ai.ui.handleMessageChunk
import me.quanebex.rikkahub.core.data.ai.rag.VectorEngine
import me.quanebex.stubs.OpenAIStandIn
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenAIProviderTest {
    private val standIn = OpenAIStandIn(models = listOf("chat-model", "embed-model"))
    private val providerManager = ProviderManager(OkHttpClient())

    private fun setting(useResponseApi: Boolean = false) =
        ProviderSetting.OpenAI(apiKey = "key", baseUrl = standIn.baseUrl, useResponseApi = useResponseApi)

    @After
    fun stop() = standIn.close()

    @Test
    fun chatReplyStreamsIntoAFinishedMessage() = runBlocking {
        val setting = setting()
        val provider = providerManager.getProviderByType(setting)
        val model = provider.listModels(setting).first()
        val history = listOf(UIMessage.system("Be brief."), UIMessage.user("hello there friend"))

        val chunks = provider.streamText(setting, history, TextGenerationParams(model)).toList()
        val reply = chunks.fold(history) { messages, chunk -> messages.handleMessageChunk(chunk) }.last()

        assertTrue("the reply comes in pieces", chunks.size > 3)
        assertEquals(MessageRole.ASSISTANT, reply.role)
        assertEquals("You said: hello there friend", reply.toContentText())
        assertEquals(TokenUsage(promptTokens = 5, completionTokens = 5, totalTokens = 10), reply.usage)
        // The app stores messages as JSON.
        assertEquals(reply, Json.decodeFromString<UIMessage>(Json.encodeToString(reply)))
    }

    @Test
    fun toolCallRoundTrip() = runBlocking {
        val tool = Tool(
            name = "lookup_weather",
            description = "The weather of a city",
            parameters = { InputSchema.Obj(buildJsonObject { put("city", buildJsonObject { put("type", "string") }) }) },
            execute = { args -> buildJsonObject { put("forecast", "sunny, asked ${args.jsonObject["city"]!!.jsonPrimitive.content.length} chars") } },
        )
        val params = TextGenerationParams(Model("chat-model"), tools = listOf(tool))
        for (useResponseApi in listOf(false, true)) {
            val setting = setting(useResponseApi)
            val provider = providerManager.getProviderByType(setting)
            val question = listOf(UIMessage.user("please lookup_weather for Paris"))

            val withCall = provider.streamText(setting, question, params).toList()
                .fold(question) { messages, chunk -> messages.handleMessageChunk(chunk) }
            val call = withCall.last().parts.single() as UIMessagePart.ToolCall
            assertEquals("lookup_weather", call.toolName)
            val args = Json.parseToJsonElement(call.arguments)
            val result = tool.execute(args)

            val answer = provider.generateText(
                setting,
                withCall + UIMessage(role = MessageRole.TOOL, parts = listOf(UIMessagePart.ToolResult(call.toolCallId, call.toolName, result, args))),
                params,
            ).choices.single().message!!
            assertEquals("The tool answered: $result", answer.toContentText())
        }
    }

    @Test
    fun helperRulesShapeTheRequest() = runBlocking {
        val mcpTool = Tool("mcp_search", "Search", parameters = { InputSchema.Obj(buildJsonObject {}) }, execute = { it })
        val chat = setting()
        // MCP tools get open parameters and the guidance, except on models that need a strict schema.
        for ((modelId, open) in listOf("gpt-4o" to true, "vendor/GLM-4" to false, "claude-sonnet" to false)) {
            providerManager.getProviderByType(chat)
                .generateText(chat, listOf(UIMessage.user("hi")), TextGenerationParams(Model(modelId), tools = listOf(mcpTool)))
            val body = standIn.requests.last()
            val parameters = body["tools"]!!.jsonArray[0].jsonObject["function"]!!.jsonObject["parameters"]!!.jsonObject
            assertEquals(modelId, open, parameters["additionalProperties"]?.jsonPrimitive?.boolean == true)
            val firstMessage = body["messages"]!!.jsonArray[0].jsonObject
            assertEquals(modelId, open, firstMessage["role"] == JsonPrimitive("system"))
        }
        // The Responses API sends no temperature to o-series and GPT-5 models.
        val responses = setting(useResponseApi = true)
        for ((modelId, allowed) in listOf("gpt-4o" to true, "o3-mini" to false, "openai/gpt-5" to false)) {
            providerManager.getProviderByType(responses)
                .generateText(responses, listOf(UIMessage.user("hi")), TextGenerationParams(Model(modelId), temperature = 0.3f))
            assertEquals(modelId, allowed, "temperature" in standIn.requests.last())
        }
    }

    @Test
    fun embeddingsRerankAndImages() = runBlocking {
        val setting = setting()
        val provider = providerManager.getProviderByType(setting)

        val (pie, samePie, train) = provider.generateEmbedding(setting, Model("embed-model"), listOf("red apple pie", "apple pie red", "the train station"))
        assertTrue(VectorEngine.cosineSimilarity(pie, samePie) > VectorEngine.cosineSimilarity(pie, train))

        val ranked = provider.rerank(setting, Model("rerank-model"), "apple pie", listOf("the train station", "an apple pie recipe"))
        assertEquals(1, ranked.first().index)

        val image = provider.generateImage(setting, ImageGenerationParams(Model("image-model"), "a red square")).single()
        assertEquals("PNG", Base64.getDecoder().decode(image.data).copyOfRange(1, 4).decodeToString())
    }
}
