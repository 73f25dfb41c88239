package me.quanebex.rikkahub.ui.pages.chat

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.media3.common.AudioAttributes
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.asr.provider.ASRManager
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.AssistantSearchMode
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.core.data.repository.DiaryRepository
import me.quanebex.rikkahub.core.data.repository.FavoriteRepository
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.data.ai.rag.RerankServiceImpl
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.di.viewModelModuleChat
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.TemporaryChatSessionRegistry
import me.quanebex.rikkahub.service.voice.VoiceCallManager
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayer
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.CustomTtsStateImpl
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import me.quanebex.search.SearchServiceOptions
import me.quanebex.stubs.OpenAIStandIn
import me.quanebex.stubs.SearchStubServer
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.provider.TTSManager
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The assistant's context settings, as the chat page's requests to the LLM stand-in carry them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h2000dp")
class ContextSettingsTest {
    /**
     * Launches an empty ComponentActivity; the chat page only appears in it once startChat calls
     * setContent.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The database lives only in memory, so each test starts empty. Main-thread queries are
     * allowed because Room rejects them by default, and the test thread and the runBlocking blocks
     * query it directly.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * This single repository instance is both used by the tests and registered in Koin, so
     * conversations the tests upsert are the ones the page and ChatService see.
     */
    private val conversationRepo = ConversationRepository(
        context, db, db.conversationDao(), db.chatMessageDao(), db.chatSegmentDao(), db.chatEpisodeDao(),
        db.callRecordDao(), db.dailyActivityDao(), jsonInstant,
    )
    /**
     * Shared by the store, McpManager, ChatService and the voice player; tearDown cancels its Job.
     */
    private val appScope = AppScope()
    private val store = SettingsStore(context, appScope)
    /**
     * Only "chat-model" is served, so the model below must use that exact id.
     */
    private val standIn = OpenAIStandIn(models = listOf("chat-model"))
    private val model = Model(modelId = "chat-model")
    /**
     * Set only by startChat; tests that call chatService directly must call startChat first.
     */
    private lateinit var chatService: ChatService

    @After
    fun tearDown() {
        // The activity is destroyed before Koin stops, so its view models are cleared while the
        // Koin that supplied their dependencies is still running.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        // Koin is global and refuses a second startKoin, so it must be stopped for the next test's
        // startChat.
        stopKoin()
        standIn.close()
        // Fails with a null error if AppScope's context has no Job. cancelAndJoin waits for its
        // coroutines to end before the database they may use is closed.
        runBlocking { appScope.coroutineContext[Job]!!.cancelAndJoin() }
        db.close()
    }

    /** Mia, made by [setup] from a plain assistant, answering through the stand-in in a new chat on the chat page. */
    private fun startChat(setup: (Assistant) -> Assistant = { it }): Assistant {
        val assistant = setup(Assistant(name = "Mia", chatModelId = model.id))
        runBlocking {
            withTimeout(10_000) {
                store.update {
                    it.copy(
                        providers = listOf(ProviderSetting.OpenAI(baseUrl = standIn.baseUrl, models = listOf(model))),
                        assistants = it.assistants + assistant,
                        assistantId = assistant.id,
                    )
                }
                // Blocks until the flow has left its initial value and shows Mia selected, so code
                // that reads settingsFlow.value, such as updateMia and the diary test, sees her.
                // Ten seconds without that fails the test.
                store.settingsFlow.first { !it.init && it.assistantId == assistant.id }
            }
        }
        val providers = ProviderManager(OkHttpClient())
        val mcp = McpManager(store, OkHttpClient(), appScope)
        val memories = MemoryRepository(
            db.memoryDao(), db.chatEpisodeDao(), db.chatSegmentDao(), db.embeddingCacheDao(),
            EmbeddingService(store, providers), RerankServiceImpl(store, providers), store,
        )
        // Built only after the settings are in place, from the same store, repository and DAOs the
        // tests query.
        chatService = ChatService(
            context, appScope, store, conversationRepo, memories,
            GenerationHandler(context, providers, mcp, AILoggingManager()), providers, mcp,
            TemporaryChatSessionRegistry(), BackgroundTaskRepository(db.backgroundTaskDao()), db.chatEpisodeDao(), db.tokenUsageDao(),
        )
        val tts = TtsController(context, TTSManager(context), AudioAttributes.DEFAULT)
        val voiceCalls = VoiceCallManager(
            context, chatService, tts, ASRManager(), store, CustomTtsStateImpl(tts, store), CallRecordRepository(db.callRecordDao()),
        )
        startKoin {
            androidContext(context)
            // Each single hands out the instance built above, so the view models of
            // viewModelModuleChat share state with the test.
            modules(
                module {
                    single { store }
                    single { conversationRepo }
                    single { chatService }
                    single { memories }
                    single { appScope }
                    single { FavoriteRepository(db.favoriteDao()) }
                    single { DiaryRepository(db.agentDiaryDao()) }
                    single { db.chatEpisodeDao() }
                    single { ASRManager() }
                    single { VoiceMessagePlayer(context, appScope) }
                    single { CallRecordRepository(db.callRecordDao()) }
                    single { voiceCalls }
                },
                viewModelModuleChat,
            )
        }
        // ChatPage is given a random id, so it opens a conversation that nothing in the database
        // holds yet. It reads the navigation controller and the toaster from these locals.
        rule.setContent {
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(LocalNavController provides rememberNavController(), LocalToaster provides AppToasterState()) {
                    ChatPage(Uuid.random(), null, emptyList())
                }
            }
        }
        return assistant
    }

    /**
     * Takes the last assistant, which is Mia because startChat appended her. It swaps her in by id
     * and waits until the flow holds an assistant equal to the changed one.
     */
    private fun updateMia(transform: (Assistant) -> Assistant) = runBlocking {
        val changed = transform(store.settingsFlow.value.assistants.last())
        store.update { s -> s.copy(assistants = s.assistants.map { if (it.id == changed.id) changed else it }) }
        withTimeout(10_000) { store.settingsFlow.first { changed in it.assistants } }
    }

    /** Sends [text] and waits until the reply, which shows [replyPart], has finished. */
    private fun send(text: String, replyPart: String = "You said: $text") {
        // onNode requires exactly one node with a text-input action, so the page must show a
        // single input field.
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("Send").performClick()
        // substring is true because the reply text is part of a longer node text.
        waitForText(replyPart, substring = true)
        // The reply text can appear while generation is still running, so the send is counted as
        // finished only when a Send button is back in the tree.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    /** The messages of the latest chat request, the system prompt left out. */
    private fun sentMessages(): List<JsonObject> =
        standIn.requests.last { "messages" in it }["messages"]!!.jsonArray.map { it.jsonObject }.filter { it.role != "system" }

    /**
     * Uses the latest request that has a messages list. It returns an empty string when that list
     * does not start with a system message, so asserting "" means no system prompt was sent.
     */
    private fun systemPrompt(): String = standIn.requests.last { "messages" in it }["messages"]!!.jsonArray.first().jsonObject
        .takeIf { it.role == "system" }?.get("content")?.jsonPrimitive?.content.orEmpty()

    /**
     * Throws if the field is missing; content also assumes the message content is a plain string
     * and not a list of parts.
     */
    private val JsonObject.role get() = this["role"]!!.jsonPrimitive.content
    private val JsonObject.content get() = this["content"]!!.jsonPrimitive.content

    @Test
    fun aRequestHoldsAtMostTheLastMaxHistoryMessages() {
        // With a limit of 2, the third request drops user alpha, Mia's alpha reply and user bravo.
        // Only Mia's bravo reply and the new user message are left.
        startChat { it.copy(maxHistoryMessages = 2) }
        send("alpha")
        send("bravo")
        send("charlie")
        assertEquals(listOf("assistant" to "You said: bravo", "user" to "charlie"), sentMessages().map { it.role to it.content })
    }

    @Test
    fun aRefreshedContextIsReplacedByItsSummaryInTheSystemPrompt() {
        startChat { it.copy(summarizerModelId = model.id) }
        send("alpha one")
        send("bravo two")
        rule.onNodeWithContentDescription("Refresh context").performClick()
        rule.onNodeWithText("Refresh").performClick()
        // Four messages means two sends, each one a user message and a reply.
        waitForText("Removed 4 messages from the context.")
        rule.onNodeWithText("Done").performClick()

        send("charlie three")
        // After the refresh, only the new user message is in the history.
        assertEquals(listOf("charlie three"), sentMessages().map { it.content })
        val summarized = systemPrompt()
        // The summary must start with its heading line and a bullet, and it must mention both
        // earlier user messages.
        assertTrue(summarized, summarized.startsWith("之前对话的摘要：\n- ") && "alpha one" in summarized && "bravo two" in summarized)

        // With no summaries allowed, the stored summary drops out and the system prompt becomes
        // empty.
        updateMia { it.copy(maxTemporarySummariesToInclude = 0) }
        send("delta four")
        assertEquals("", systemPrompt())
    }

    @Test
    fun theNewestFinishedDiariesUpToTheLimitAreInTheSystemPromptWhileIncluded() {
        // Four diaries are written on consecutive days under the selected assistant's id. A limit
        // of 3 keeps four, three and two, newest first, and leaves out one.
        startChat { it.copy(includeDiariesInContext = true, maxDiariesToInclude = 3) }
        runBlocking {
            listOf("one", "two", "three", "four").forEachIndexed { i, word ->
                db.agentDiaryDao().insertDiary(AgentDiaryEntity(assistantId = store.settingsFlow.value.assistantId.toString(), content = "diary $word", date = "2024-05-0${i + 1}"))
            }
        }
        send("good morning")
        assertEquals(
            "最近的日记：\n- 2024-05-04：diary four\n- 2024-05-03：diary three\n- 2024-05-02：diary two",
            systemPrompt(),
        )
        // Turning the switch off removes the diaries even though they are still stored.
        updateMia { it.copy(includeDiariesInContext = false) }
        send("good evening")
        assertEquals("", systemPrompt())
    }

    @Test
    fun onlyTheNewestSearchResultsKeepTheirContent() = SearchStubServer().use { search ->
        startChat { it.copy(searchMode = AssistantSearchMode.Provider(0), maxSearchResultsRetained = 1) }
        // The search service is set after startChat, so that store.update does not replace it. It
        // is the only entry in the list, so it sits at index 0, which Provider(0) names.
        runBlocking {
            store.update { it.copy(searchServices = listOf(SearchServiceOptions.SearXNGOptions(url = search.baseUrl + "/"))) }
            withTimeout(10_000) { store.settingsFlow.first { it.searchServices.first() is SearchServiceOptions.SearXNGOptions } }
        }
        // Each search send waits for a phrase that only that search's result carries, so the tool
        // round has finished before the next send.
        send("""search_web {"query":"moon"}""", replyPart = "29.5 days")
        send("""search_web {"query":"rye"}""", replyPart = "keeps for a week")
        send("thanks")
        val messages = sentMessages()
        // Both earlier assistant turns that called a tool are still in the history.
        assertEquals(2, messages.count { "tool_calls" in it })
        val results = messages.filter { it.role == "tool" }.map { it.content }
        assertEquals(2, results.size)
        // maxSearchResultsRetained is 1, so the older tool result has lost its text and shows the
        // omission marker, while the newest keeps its text.
        assertTrue(results[0], "29.5 days" !in results[0] && "省略" in results[0])
        assertTrue(results[1], "keeps for a week" in results[1])
    }

    @Test
    fun theCoreMemoryIsInTheSystemPrompt() {
        // The core memory is the only context source set, so the system prompt holds exactly its
        // heading and text.
        startChat { it.copy(masterMemoryContent = "Mia's user grows tomatoes on the balcony.") }
        send("hello")
        assertEquals("核心记忆：\nMia's user grows tomatoes on the balcony.", systemPrompt())
    }

    @Test
    fun archivingAChatInTwoChunksKeepsTwoEpisodes() {
        // startChat is needed here only to store the assistant and build chatService; the chat
        // page is not used.
        val assistant = startChat()
        val chat = Uuid.random()
        // Two 5000-character messages fill one chunk of at most 12000 characters.
        val messages = (1..4).map { i ->
            UIMessage(
                role = if (i % 2 == 1) MessageRole.USER else MessageRole.ASSISTANT,
                parts = listOf(UIMessagePart.Text("line $i ".repeat(700))),
                createdAt = LocalDateTime(2024, 5, 1, 10, i),
            )
        }
        // Each message is 700 repeats of a seven-character string, or 4900 characters, so four
        // come to 19600. A third message would push the first chunk to 14700 characters, past the
        // 12000 limit, so the archive splits into two chunks.
        runBlocking {
            conversationRepo.upsertConversation(Conversation(chat, assistant.id, messages.map { MessageNode.of(it, chat) }))
            chatService.archiveConversationEpisodes(chat)
            // Only episodes of this conversation are counted, since the query is per assistant.
            assertEquals(2, db.chatEpisodeDao().getEpisodesOfAssistant(assistant.id.toString()).count { it.conversationId == chat.toString() })
        }
    }

    @Test
    fun summarizingAChatThatIsNotOpenMovesItsStoredSummaryIndex() {
        val assistant = startChat { it.copy(summarizerModelId = model.id) }
        val chat = Uuid.random()
        // Three user messages with no replies, in a conversation that no page has open.
        val nodes = listOf("alpha", "bravo", "charlie").map { MessageNode.of(UIMessage(role = MessageRole.USER, parts = listOf(UIMessagePart.Text(it))), chat) }
        runBlocking {
            conversationRepo.upsertConversation(Conversation(chat, assistant.id, nodes))
            chatService.summarizeAndRefresh(chat)
            // After summarizing, the stored index is 2, the zero-based position of the last of the
            // three messages.
            assertEquals(2, conversationRepo.getConversationById(chat)!!.contextSummaryUpToIndex)
        }
    }
}
