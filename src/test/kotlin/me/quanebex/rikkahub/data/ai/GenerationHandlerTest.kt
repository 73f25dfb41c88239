package me.quanebex.rikkahub.data.ai

import android.app.Application
import org.robolectric.annotation.Config
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.Tool
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.tools.JavascriptEvalFunction
import me.quanebex.rikkahub.data.ai.transformers.PlaceholderTransformer
import me.quanebex.rikkahub.data.ai.transformers.ThinkTagTransformer
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.stubs.OpenAIStandIn
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GenerationHandlerTest {
    /**
     * Serves "chat-model", the same id as the model the settings list.
     */
    private val standIn = OpenAIStandIn(models = listOf("chat-model"))
    private val scope = AppScope()
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val logging = AILoggingManager()
    private val handler = GenerationHandler(
        context,
        ProviderManager(OkHttpClient()),
        McpManager(SettingsStore(context, scope), OkHttpClient(), scope),
        logging,
    )
    private val model = Model(modelId = "chat-model")
    private val settings = Settings(providers = listOf(ProviderSetting.OpenAI(baseUrl = standIn.baseUrl, models = listOf(model))))

    @After
    fun stop() = runBlocking {
        standIn.close()
        scope.coroutineContext[Job]!!.cancelAndJoin()
    }

    @Test
    fun aToolTheModelCallsRunsAndItsResultGoesBackToTheModel() = runBlocking {
        // The schema is an object with one required string property, code; the arguments go
        // straight to JavascriptEvalFunction.
        val javascript = Tool(
            name = "eval_javascript",
            description = "Runs JavaScript",
            parameters = { InputSchema.Obj(buildJsonObject { putJsonObject("code") { put("type", "string") } }, listOf("code")) },
            execute = { JavascriptEvalFunction()(it) },
        )
        // The trailing // part is a JavaScript line comment, so the code still evaluates: [1, 2,
        // 3] times 7 gives [7,14,21].
        val context = listOf(UIMessage.user("[1, 2, 3].map(x => x * 7) // eval_javascript"))

        val chunks = handler.generateText(settings, model, context, Assistant(), tools = listOf(javascript)).toList()
        // The last chunk is expected to be the full message list of the exchange.
        val messages = (chunks.last() as GenerationChunk.Messages).messages

        // The user turn, the assistant's tool call, the tool's result, then the final assistant
        // reply.
        assertEquals(listOf(MessageRole.USER, MessageRole.ASSISTANT, MessageRole.TOOL, MessageRole.ASSISTANT), messages.map { it.role })
        val result = messages[2].parts.single() as UIMessagePart.ToolResult
        assertEquals("[7,14,21]", result.content.jsonObject["result"]!!.jsonPrimitive.content)
        // The second request carries the tool's result; the reply is built from it.
        assertEquals(result.content.toString(), standIn.requests.last()["messages"]!!.jsonArray.last().jsonObject["content"]!!.jsonPrimitive.content)
        assertEquals("The tool answered: ${result.content}", messages.last().toContentText())
        // Two log entries are expected for this exchange of two requests.
        assertEquals(2, logging.logs.value.size)
    }

    @Test
    fun transformersRewriteTheRequestAndTheReply() = runBlocking {
        // streamOutput false takes the non-streaming path; {{char}} in the prompt is the
        // placeholder the input transformer replaces.
        val assistant = Assistant(name = "Mia", systemPrompt = "You are {{char}}.", streamOutput = false)
        val context = listOf(UIMessage.user("<think>hmm, {{char}}</think>Hi"))

        val chunks = handler.generateText(
            settings, model, context, assistant,
            inputTransformers = listOf(PlaceholderTransformer),
            outputTransformers = listOf(ThinkTagTransformer),
        ).toList()
        val reply = (chunks.last() as GenerationChunk.Messages).messages.last()

        // No tools are given, so there is exactly one request.
        val sent = standIn.requests.single()["messages"]!!.jsonArray
        // The system prompt goes first, with {{char}} replaced by the assistant's name.
        assertEquals("You are Mia.", sent[0].jsonObject["content"]!!.jsonPrimitive.content)
        assertEquals(listOf(UIMessagePart.Reasoning("hmm, Mia"), UIMessagePart.Text("You said: Hi")), reply.parts)
    }
}
