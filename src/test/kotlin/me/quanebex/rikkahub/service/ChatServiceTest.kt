/*
 * Exercises ChatService end to end against an in-memory Room database and a local
 * OpenAI-compatible server. Every field builds one real dependency graph per test instance:
 * settings, provider manager, repositories and the service all share the same `db`, `store` and
 * `scope`. The test writes a provider and an assistant into settings, sends a message, and waits
 * for the generation job. It then checks three things: the stored conversation, the service's
 * in-memory flow, and the request body the server received. `tearDown` stops the server, cancels
 * the scope and closes the database, in that order.
 */
package me.quanebex.rikkahub.service

import android.app.Application
import org.robolectric.annotation.Config
import androidx.room.Room
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.data.ai.rag.RerankServiceImpl
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.stubs.OpenAIStandIn
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val scope = AppScope()
    /**
     * JUnit builds a new instance for each test, so each test gets its own empty database.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    /**
     * `standIn` answers for the model id "chat-model" and, as the assertions below rely on,
     * replies with "You said: " followed by the last user text.
     */
    private val standIn = OpenAIStandIn(models = listOf("chat-model"))
    private val store = SettingsStore(context, scope)
    private val providers = ProviderManager(OkHttpClient())
    /**
     * Built on the same `db` the service writes to, so the test can read back what the service
     * stored.
     */
    private val conversations = ConversationRepository(
        context, db, db.conversationDao(), db.chatMessageDao(), db.chatSegmentDao(), db.chatEpisodeDao(),
        db.callRecordDao(), db.dailyActivityDao(), jsonInstant,
    )
    /**
     * The service shares `store`, `scope` and `conversations` with the test, so settings written
     * here are the ones it generates with.
     */
    private val service = ChatService(
        context, scope, store, conversations,
        MemoryRepository(
            db.memoryDao(), db.chatEpisodeDao(), db.chatSegmentDao(), db.embeddingCacheDao(),
            EmbeddingService(store, providers), RerankServiceImpl(store, providers), store,
        ),
        GenerationHandler(context, providers, McpManager(store, OkHttpClient(), scope), AILoggingManager()),
        providers,
        McpManager(store, OkHttpClient(), scope),
        TemporaryChatSessionRegistry(),
        BackgroundTaskRepository(db.backgroundTaskDao()),
        db.chatEpisodeDao(),
        db.tokenUsageDao(),
    )

    @After
    fun tearDown() = runBlocking {
        standIn.close()
        // Cancelling and joining the scope stops the settings store's and the service's coroutines
        // before the database under them is closed on the next line.
        scope.coroutineContext[Job]!!.cancelAndJoin()
        db.close()
    }

    /**
     * Points an OpenAI provider at the local server, adds an assistant whose chat model is that
     * provider's model, and selects it.
     */
    private suspend fun configureAssistant(): Assistant {
        val model = Model(modelId = "chat-model")
        val assistant = Assistant(name = "Mia", chatModelId = model.id)
        withTimeout(10_000) {
            store.update {
                it.copy(
                    providers = listOf(ProviderSetting.OpenAI(baseUrl = standIn.baseUrl, models = listOf(model))),
                    assistants = it.assistants + assistant,
                    assistantId = assistant.id,
                )
            }
            // `update` alone does not prove the flow has loaded the store; waiting for `init` to
            // clear and the new `assistantId` to appear means the service sees this assistant.
            store.settingsFlow.first { !it.init && it.assistantId == assistant.id }
        }
        return assistant
    }

    @Test
    fun aSentMessageIsStoredWithTheStreamedReply() = runBlocking {
        val assistant = configureAssistant()
        val conversationId = Uuid.random()
        // `newConversation = true` starts an empty conversation bound to the assistant, so the
        // message list below holds only this exchange.
        service.initializeConversation(conversationId, assistant.id, newConversation = true)

        service.sendMessage(conversationId, listOf(UIMessagePart.Text("Hello there")))
        // The job flow's first value may be null when no job is running, and `?.join()` then
        // returns at once; otherwise it blocks until the streamed reply is written, for at most 20
        // s.
        withTimeout(20_000) { service.getGenerationJobStateFlow(conversationId).first()?.join() }

        val stored = conversations.getConversationById(conversationId)!!
        // Exactly one user turn and one assistant turn, in that order.
        assertEquals(listOf(MessageRole.USER, MessageRole.ASSISTANT), stored.currentMessages.map { it.role })
        assertEquals("You said: Hello there", stored.currentMessages.last().toContentText())
        // The flow the UI reads must match what was persisted, not just the database.
        assertEquals(stored.currentMessages, service.getConversationFlow(conversationId).value.currentMessages)
        // The request went out streamed, with the user's message last.
        val request = standIn.requests.single()
        // The body's `stream` field is the JSON literal true, whose primitive content reads
        // "true".
        assertEquals("true", request["stream"]!!.jsonPrimitive.content)
        assertEquals("Hello there", request["messages"]!!.jsonArray.last().jsonObject["content"]!!.jsonPrimitive.content)
    }
}
