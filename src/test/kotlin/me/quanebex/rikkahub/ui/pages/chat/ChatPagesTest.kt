/*
 * Tests the chat pages end to end against OpenAIStandIn, an OpenAI-style server the provider
 * settings point at by baseUrl. Its replies echo the user as You said: followed by the text, and
 * its recorded requests show what the app sent. Each test builds its own in-memory database,
 * ConversationRepository and SettingsStore as fields. Tests that chat call startChat, which writes
 * a provider and an assistant into the settings and builds ChatService, VoiceCallManager and their
 * parts by hand over that database. It then starts Koin with them and viewModelModuleChat. Pages
 * are set as Compose content and driven through semantics. Results are read back from the
 * database, the settings or standIn.requests.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.app.Application
import org.robolectric.annotation.Config
import android.Manifest
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.media3.common.AudioAttributes
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import androidx.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.asr.provider.ASRManager
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.LorebookActivationType
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.FavoriteRepository
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.data.ai.rag.RerankServiceImpl
import me.quanebex.rikkahub.di.viewModelModuleChat
import me.quanebex.rikkahub.discover.ui.TokenReportVM
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.TemporaryChatSessionRegistry
import me.quanebex.rikkahub.service.voice.VoiceCallManager
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayer
import me.quanebex.rikkahub.service.voice.VoiceRecorderController
import me.quanebex.rikkahub.ui.components.chat.VoiceRecordButton
import me.quanebex.rikkahub.ui.hooks.CustomTtsStateImpl
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.provider.TTSManager
import me.quanebex.rikkahub.ui.components.ui.AppToaster
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.pages.share.handler.ShareHandlerPage
import me.quanebex.stubs.AsrStubServer
import me.quanebex.stubs.OpenAIStandIn
import okhttp3.OkHttpClient
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.model.Mode
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.UserProfile
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.time.Instant
import kotlin.math.sin
import kotlin.uuid.Uuid

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatPagesTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The database lives in memory for this test instance only, allows main thread queries, and is
     * closed last in tearDown.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * conversationRepo is handed both to ChatService and to Koin, so the pages and the assertions
     * read the same rows.
     */
    private val conversationRepo = ConversationRepository(
        context, db, db.conversationDao(), db.chatMessageDao(), db.chatSegmentDao(), db.chatEpisodeDao(),
        db.callRecordDao(), db.dailyActivityDao(), jsonInstant,
    )

    private val appScope = AppScope()
    /**
     * SettingsStore runs on appScope, so cancelling that scope in tearDown ends its work.
     */
    private val store = SettingsStore(context, appScope)
    private val standIn = OpenAIStandIn(models = listOf("chat-model"))
    /**
     * voiceCalls is set only by startChat, so a test that touches it must call startChat first.
     */
    private lateinit var voiceCalls: VoiceCallManager

    @After
    fun tearDown() {
        // The pages' view models stop before the database closes under them.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        stopKoin()
        standIn.close()
        // cancelAndJoin waits until appScope's coroutines have finished before db.close, so none
        // of them queries a closed database.
        runBlocking { appScope.coroutineContext[Job]!!.cancelAndJoin() }
        db.close()
    }

    /** An assistant answering through the LLM stand-in, and Koin with the chat pages' view models over ChatService. */
    private fun startChat(): Assistant {
        val model = Model(modelId = "chat-model")
        // Each run creates a fresh assistant and model. The model's id is what ties the
        // assistant's chatModelId to the provider's model list.
        val assistant = Assistant(name = "Mia", chatModelId = model.id)
        runBlocking {
            withTimeout(10_000) {
                store.update {
                    it.copy(
                        providers = listOf(ProviderSetting.OpenAI(baseUrl = standIn.baseUrl, models = listOf(model))),
                        assistants = it.assistants + assistant,
                        assistantId = assistant.id,
                    )
                }
                // The wait needs init to be false and the new assistant to be selected. The
                // surrounding withTimeout caps it at 10 s.
                store.settingsFlow.first { !it.init && it.assistantId == assistant.id }
            }
        }
        val providers = ProviderManager(OkHttpClient())
        val mcp = McpManager(store, OkHttpClient(), appScope)
        // The embedding and rerank services read their providers from the same store, so they also
        // reach OpenAIStandIn.
        val memories = MemoryRepository(
            db.memoryDao(), db.chatEpisodeDao(), db.chatSegmentDao(), db.embeddingCacheDao(),
            EmbeddingService(store, providers), RerankServiceImpl(store, providers), store,
        )
        // ChatService is built over conversationRepo, memories and DAOs of the test database,
        // which are the same objects Koin hands out below.
        val chatService = ChatService(
            context, appScope, store, conversationRepo, memories,
            GenerationHandler(context, providers, mcp, AILoggingManager()), providers, mcp,
            TemporaryChatSessionRegistry(), BackgroundTaskRepository(db.backgroundTaskDao()), db.chatEpisodeDao(), db.tokenUsageDao(),
        )
        val tts = TtsController(context, TTSManager(context), AudioAttributes.DEFAULT)
        // VoiceCallManager gets its own CallRecordRepository over the same call record DAO as the
        // Koin one, so both work on one table.
        voiceCalls = VoiceCallManager(
            context, chatService, tts, ASRManager(), store, CustomTtsStateImpl(tts, store), CallRecordRepository(db.callRecordDao()),
        )
        startKoin {
            androidContext(context)
            // Koin serves the hand-built objects as singles, and viewModelModuleChat adds the chat
            // view models on top of them.
            modules(
                module {
                    single { store }
                    single { conversationRepo }
                    single { chatService }
                    single { memories }
                    single { appScope }
                    single { FavoriteRepository(db.favoriteDao()) }
                    single { ASRManager() }
                    single { VoiceMessagePlayer(context, appScope) }
                    single { CallRecordRepository(db.callRecordDao()) }
                    single { voiceCalls }
                },
                viewModelModuleChat,
            )
        }
        return assistant
    }

    /**
     * The second argument, null here, is the initial input text, as
     * sharedTextOpensAChatWithItInTheInput passes the shared text there.
     */
    private fun showChat(conversationId: Uuid) = rule.setContent {
        RikkahubTheme(darkTheme = false) {
            CompositionLocalProvider(LocalNavController provides rememberNavController(), LocalToaster provides AppToasterState()) {
                ChatPage(conversationId, null, emptyList())
            }
        }
    }

    /** Sends [text] in the chat and waits until the stand-in's reply has finished. */
    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("Send").performClick()
        // Send is offered again only after generation ends, because Stop replaces it while a reply
        // streams. Waiting for Send means the next input will be accepted.
        waitForText("You said: $text")
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Only whole node text matches unless substring is set. The 15 s default gives a full reply
     * time to arrive.
     */
    private fun waitForText(text: String, substring: Boolean = false, timeout: Long = 15_000) =
        rule.waitUntil(timeout) { rule.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aChatSendsStreamsStopsAndRegenerates() {
        startChat()
        val conversationId = Uuid.random()
        rule.setContent {
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(
                    LocalNavController provides rememberNavController(),
                    LocalToaster provides AppToasterState(),
                ) {
                    ChatPage(conversationId, null, emptyList())
                }
            }
        }
        rule.onNode(hasSetTextAction()).performTextInput("hello there")
        rule.onNodeWithContentDescription("Send").performClick()
        waitForText("You said: hello there")
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }

        // Regenerating the reply gives its turn a second version.
        rule.onAllNodesWithContentDescription("Regenerate")[0].performClick()
        // 2/2 is the version counter on the regenerated reply: two versions, with the second one
        // shown.
        waitForText("2/2")
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }

        // Both replies' usage, as the stand-in counted it, is added to Mia's row in the token report.
        val usages = runBlocking { conversationRepo.getConversationById(conversationId)!! }.messageNodes
            .flatMap { it.messages }.mapNotNull { it.usage }
        assertEquals(2, usages.size)
        // TokenReportVM is built directly over the token usage DAO and the store, and is held by
        // the activity's ViewModelProvider.
        val report = ViewModelProvider(rule.activity, viewModelFactory { initializer { TokenReportVM(db.tokenUsageDao(), store) } })[TokenReportVM::class.java]
        // waitForIdle inside each poll lets the view model update its state before the rankings
        // are compared. Exactly one row, Mia's, is expected, and its total must be the sum of both
        // usages. For example, usages of 10+5 and 10+6 tokens would need a total of 31.
        rule.waitUntil(5_000) {
            rule.waitForIdle()
            report.rankings.value.map { it.assistantName to it.prompt + it.completion } ==
                listOf("Mia" to usages.sumOf { it.promptTokens + it.completionTokens })
        }
        // Today's completion total, taken as a Long, must equal the completion tokens of both
        // replies.
        assertEquals(usages.sumOf { it.completionTokens }.toLong(), report.today.value!!.completionTokens)

        // A slow reply stopped halfway stays as far as it came.
        standIn.pieceDelayMs = 150
        rule.onNode(hasSetTextAction()).performTextInput("one two three four five six seven eight nine ten")
        rule.onNodeWithContentDescription("Send").performClick()
        waitForText("You said: one", substring = true)
        rule.onNodeWithContentDescription("Stop").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
        // The sleep gives any write still running after Stop one second to land before the row is
        // read.
        Thread.sleep(1_000)
        val reply = runBlocking { conversationRepo.getConversationById(conversationId)!! }.currentMessages.last()
        // Four nodes are expected. The first question and its reply, which has two versions, make
        // two. The stopped question and its partial reply make the other two.
        assertEquals(4, runBlocking { conversationRepo.getConversationById(conversationId)!! }.messageNodes.size)
        assertNotEquals("You said: one two three four five six seven eight nine ten", reply.toContentText())
    }

    @Test
    fun aQuotedReplyGoesToTheModelInTheUsersMessage() {
        startChat()
        showChat(Uuid.random())
        send("bravo eight green boats")
        // The list runs from the bottom, so the reply's actions come first.
        rule.onAllNodesWithContentDescription("Quote")[0].performClick()
        rule.onNode(hasSetTextAction()).performTextInput("charlie about that")
        rule.onNodeWithContentDescription("Send").performClick()
        // The reply echoes the whole user message, so finding the quoted text inside it shows the
        // quote was part of what was sent.
        waitForText("You said: Mia: You said: bravo eight green boats", substring = true)
        // The last entry of the latest request's messages array is the user's turn. In it the
        // quote comes first, prefixed by the assistant's name, then a newline and the typed text.
        val sent = standIn.requests.last()["messages"]!!.jsonArray.last().jsonObject["content"]!!.jsonPrimitive.content
        assertEquals("Mia: You said: bravo eight green boats\ncharlie about that", sent)
    }

    @Test
    fun theUserProfileReachesTheModelOnlyWhileTheAssistantIncludesIt() {
        val assistant = startChat()
        runBlocking {
            store.update { it.copy(displaySetting = it.displaySetting.copy(userNickname = "Lin"), userProfile = UserProfile(occupation = "lighthouse keeper")) }
            store.settingsFlow.first { it.displaySetting.userNickname == "Lin" }
        }
        showChat(Uuid.random())
        // ask returns the latest request's whole messages array as text, so profile fields are
        // found wherever they appear, the system prompt included.
        fun ask(text: String): String {
            send(text)
            return standIn.requests.last()["messages"].toString()
        }
        val on = ask("what do I do for a living")
        // With includeUserProfile left at its default, both the nickname and the occupation must
        // be sent. The occupation is matched with a full-width colon, exactly as written.
        assertTrue(on, "Lin" in on && "Occupation：lighthouse keeper" in on)
        runBlocking {
            store.update { s -> s.copy(assistants = s.assistants.map { if (it.id == assistant.id) it.copy(includeUserProfile = false) else it }) }
            // Waits until no assistant with this id still includes the profile, so the next
            // request is built from the new setting.
            store.settingsFlow.first { s -> s.assistants.none { it.id == assistant.id && it.includeUserProfile } }
        }
        val off = ask("and where do I live")
        // Once the profile is off, neither the nickname nor any part of the occupation may appear.
        assertTrue(off, "Lin" !in off && "lighthouse" !in off)
    }

    @Test
    fun aNewChatStartsWithTheModesOnByDefaultAndSendsTheirPrompts() {
        startChat()
        runBlocking {
            // Only the first mode is defaultEnabled, so a new conversation must start with it on
            // and the second mode off.
            store.update { it.copy(modes = listOf(Mode(prompt = "Answer like a pirate", defaultEnabled = true), Mode(prompt = "Answer in French"))) }
            store.settingsFlow.first { it.modes.size == 2 }
        }
        showChat(Uuid.random())
        send("hello")
        val sent = standIn.requests.last()["messages"].toString()
        assertTrue(sent, "Answer like a pirate" in sent && "Answer in French" !in sent)
    }

    @Test
    fun aReplyIsDrawnAtTheDisplayPagesFontSize() {
        startChat()
        showChat(Uuid.random())
        send("alpha")
        // fontSize asks the reply's text node for its TextLayoutResult and reads the font size its
        // style was laid out with.
        val fontSize = {
            val layouts = mutableListOf<TextLayoutResult>()
            rule.onNodeWithText("You said: alpha").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            layouts[0].layoutInput.style.fontSize.value
        }
        val atFull = fontSize()
        runBlocking { store.update { it.copy(displaySetting = it.displaySetting.copy(fontSizeRatio = 1.5f)) } }
        // A ratio of 1.5 must scale the laid-out size exactly. A size of 16 at full ratio would
        // have to become 24.
        rule.waitUntil("the reply is drawn at 150 %", 5_000) { fontSize() == atFull * 1.5f }
    }

    @Test
    fun theEntriesOfTheAssistantsTickedLorebooksReachTheModel() {
        val assistant = startChat()
        val embeddingModel = Model(modelId = "embedding-model")
        val ferry = "The ferry leaves the harbour at noon"
        runBlocking {
            // The embedding model is added to the existing OpenAI provider's models. The cast
            // holds because startChat wrote only OpenAI providers.
            store.update { s -> s.copy(providers = s.providers.map { (it as ProviderSetting.OpenAI).copy(models = it.models + embeddingModel) }, embeddingModelId = embeddingModel.id) }
            store.settingsFlow.first { it.embeddingModelId == embeddingModel.id }
            // The RAG entry is embedded as the lorebook page saves it.
            val vector = EmbeddingService(store, ProviderManager(OkHttpClient())).embedWithModelId(ferry, assistant.id.toString())
            // The first entry sets no activation type and is expected in both prompts. The second
            // is a RAG entry that carries its precomputed vector and model id and is marked as
            // embedded.
            val harbour = Lorebook(name = "Harbour lore", entries = listOf(
                LorebookEntry(prompt = "Old Tom keeps the lighthouse"),
                LorebookEntry(activationType = LorebookActivationType.RAG, prompt = ferry, embedding = vector.embeddings.first(), embedded = true, embeddingModelId = vector.modelId),
            ))
            // Mountain lore is stored but never ticked, so its entry must stay out of every
            // prompt.
            val mountain = Lorebook(name = "Mountain lore", entries = listOf(LorebookEntry(prompt = "Snow closes the pass")))
            store.update { s ->
                s.copy(lorebooks = listOf(harbour, mountain), assistants = s.assistants.map { it.copy(enabledLorebookIds = setOf(harbour.id)) })
            }
            store.settingsFlow.first { it.lorebooks.size == 2 }
        }
        showChat(Uuid.random())
        fun systemPromptFor(text: String): String {
            send(text)
            // Requests without a messages field are skipped. The first message of the latest
            // remaining request is the system prompt, and its content is returned.
            return standIn.requests.last { "messages" in it }["messages"]!!.jsonArray.first().jsonObject["content"]!!.jsonPrimitive.content
        }
        // The stand-in's vectors of "Good morning" and the ferry entry share no word.
        assertEquals("世界书：\n- Old Tom keeps the lighthouse", systemPromptFor("Good morning"))
        // A question about the ferry pulls the RAG entry in after the first entry, on its own line
        // with a leading dash like the first one.
        assertEquals("世界书：\n- Old Tom keeps the lighthouse\n- $ferry", systemPromptFor("When does the ferry leave?"))
    }

    @Test
    fun theAssistantKeepsEditsAndDeletesItsMemoriesThroughItsTools() {
        val assistant = startChat()
        val memories = GlobalContext.get().get<MemoryRepository>()
        // stored reads the assistant's current memories once and returns their contents.
        fun stored() = runBlocking { memories.getMemoriesOfAssistantFlow(assistant.id.toString()).first() }.map { it.content }
        showChat(Uuid.random())
        // Sends [text] and returns the tool's result, as the stand-in's next request carries it.
        fun callTool(text: String): String {
            // before marks where this call's requests start, so only requests made after sending
            // are searched.
            val before = standIn.requests.size
            rule.onNode(hasSetTextAction()).performTextInput(text)
            rule.onNodeWithContentDescription("Send").performClick()
            // Looks at the last message of each new request and returns the first one whose role
            // is tool. That request carries the tool's result back to the model.
            val toolMessage = { standIn.requests.drop(before).mapNotNull { it["messages"]?.jsonArray?.last()?.jsonObject }.firstOrNull { it["role"]?.jsonPrimitive?.content == "tool" } }
            // Reading the screen first lets the main thread run the reply's steps.
            rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() && toolMessage() != null }
            return toolMessage()!!["content"]!!.jsonPrimitive.content
        }
        // The text is a tool name followed by JSON. The stored memories below show that
        // OpenAIStandIn turns such a message into a call of that tool with those arguments.
        callTool("""create_memory {"content":"my cat is called Mochi"}""")
        assertEquals(listOf("my cat is called Mochi"), stored())
        val id = runBlocking { memories.getMemoriesOfAssistantFlow(assistant.id.toString()).first() }.single().id
        // The JSON reuses the stored memory's id, written without quotes.
        callTool("""edit_memory {"id":$id,"content":"my cat is called Miso"}""")
        assertEquals(listOf("my cat is called Miso"), stored())
        callTool("""delete_memory {"id":$id}""")
        assertEquals(emptyList<String>(), stored())
        // Using the same id after the deletion still yields a tool result, and its text must
        // contain the fixed phrase checked below.
        val answered = callTool("""edit_memory {"id":$id,"content":"gone"}""")
        assertTrue(answered, "记忆不存在" in answered)
    }

    @Test
    fun aMemoryDeletedInTheRepliesTimelineIsStoredAgainOnUndo() {
        val assistant = startChat()
        val memories = GlobalContext.get().get<MemoryRepository>()
        fun stored() = runBlocking { memories.getMemoriesOfAssistantFlow(assistant.id.toString()).first() }.map { it.content }
        // The same toaster state goes to the page and to AppToaster beside it, so toasts the page
        // raises are drawn and can be clicked.
        val toaster = AppToasterState()
        rule.setContent {
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(LocalNavController provides rememberNavController(), LocalToaster provides toaster) {
                    ChatPage(Uuid.random(), null, emptyList())
                    AppToaster(toaster)
                }
            }
        }
        rule.onNode(hasSetTextAction()).performTextInput("""create_memory {"content":"my dog is called Pip"}""")
        rule.onNodeWithContentDescription("Send").performClick()
        // Waits for the reply to end and the memory to be stored before the reply's steps are
        // opened.
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() && stored().isNotEmpty() }

        // The reply's activity row opens its steps; the created memory's entry offers Delete.
        rule.onNodeWithText("Used create_memory").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // Two nodes must read Memory deleted and the store must be empty. After that, the Delete
        // entry has to be gone.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Memory deleted").fetchSemanticsNodes().size == 2 && stored().isEmpty() }
        rule.onNodeWithText("Delete").assertDoesNotExist()

        rule.onNodeWithText("Restore").performClick()
        // Restore must store the memory again, and its button must disappear afterwards.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Restore").fetchSemanticsNodes().isEmpty() && stored().isNotEmpty() }
        assertEquals(listOf("my dog is called Pip"), stored())
    }

    /** Shows a chat of [assistant] with one message and one ended five-second call, [callId], recorded to [audio]. */
    private fun showChatWithACall(assistant: Assistant, callId: String, audio: String? = null) {
        val conversationId = Uuid.random()
        runBlocking {
            conversationRepo.upsertConversation(
                Conversation(
                    id = conversationId,
                    assistantId = assistant.id,
                    messageNodes = listOf(MessageNode(messages = listOf(UIMessage.user("call me")), conversationId = conversationId)),
                )
            )
            // The call record is written directly through the DAO. Its audio path is relative, as
            // the deletion test builds it under filesDir.
            db.callRecordDao().upsert(
                CallRecordEntity(
                    id = callId, assistantId = assistant.id.toString(), conversationId = conversationId.toString(),
                    createTime = System.currentTimeMillis(), status = "ENDED", durationMs = 5_000, audio = audio,
                )
            )
        }
        showChat(conversationId)
        // The record's 重拨 text appearing shows that the call record row has been drawn.
        waitForText("重拨")
    }

    @Test
    fun redialOnACallRecordStartsACallWithTheChatsAssistant() {
        showChatWithACall(startChat(), "call_1")
        rule.onNodeWithText("重拨").performClick()
        // canStartCall turns false once a call is running. Hanging up and waiting for it to turn
        // true again leaves no call open for tearDown.
        rule.waitUntil(5_000) { !voiceCalls.canStartCall() }
        assertEquals("Mia", voiceCalls.getActiveCallAssistantName())
        voiceCalls.hangup()
        rule.waitUntil(5_000) { voiceCalls.canStartCall() }
    }

    @Test
    fun aCallRecordLongPressedInTheChatIsDeletedWithItsRecording() {
        // A 16-byte file is written at the path the record names, relative to filesDir.
        val recording = File(context.filesDir, "call_audio/call_2.m4a").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(16)) }
        showChatWithACall(startChat(), "call_2", audio = "call_audio/call_2.m4a")
        rule.onNodeWithText("重拨").performTouchInput { longClick() }
        // The view model deletes on the main looper, which waitUntil alone does not run here.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { db.callRecordDao().getById("call_2") } == null }
        // Deleting the record must also remove its audio file.
        assertFalse(recording.exists())
    }

    @Test
    fun aVoiceMessageHeldInTheInputIsSentAndAnsweredByItsTranscription() = AsrStubServer().use { asr ->
        startChat()
        // OnlineASR points at AsrStubServer, and the chat later shows the transcription it
        // returns.
        runBlocking { store.update { it.copy(asrProviders = listOf(ASRProviderSetting.OnlineASR(apiKey = "key", baseUrl = asr.baseUrl))) } }
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The microphone hears 1.5 s of a loud tone, then nothing.
        val tone = ShortArray(24_000) { (sin(it * 0.2) * 12_000).toInt().toShort() }
        var fed = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // Each read copies up to size samples, starting where the last read stopped, and
                // returns how many it gave. Once the tone is used up, every call returns 0.
                val n = minOf(size, tone.size - fed)
                tone.copyInto(data, offset, fed, fed + n)
                fed += n
                return n
            }
        })
        rule.setContent {
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(LocalNavController provides rememberNavController(), LocalToaster provides AppToasterState()) {
                    ChatPage(Uuid.random(), null, emptyList())
                }
            }
        }
        rule.onNodeWithContentDescription("Voice input").performClick()
        rule.onNodeWithText("Hold to speak").performTouchInput { down(center) }
        // fed reaching 24,000 means the recorder has read the whole tone.
        rule.waitUntil(5_000) { fed == tone.size }
        // The button shows the recording now; the finger lifts where it went down.
        rule.onAllNodes(isRoot())[0].performTouchInput { up() }
        // A Play button appearing shows the recorded message was sent. The awaited text must then
        // come through as part of the answer to its transcription.
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Play").fetchSemanticsNodes().isNotEmpty() }
        waitForText("one second of loud sound", substring = true)
    }

    @Test
    fun aVoiceMessageReleasedOverCancelIsNeitherSentNorKept() {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The microphone hears one second of quiet, then nothing.
        var fed = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Counts out 16,000 samples in total without writing into data, then returns 0 on
            // every call.
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean) =
                minOf(size, 16_000 - fed).also { fed += it }
        })
        // The button is tested on its own, with a recorder of its own and no Koin.
        val recorder = VoiceRecorderController(context)
        val completed = mutableListOf<Boolean>()
        rule.setContent {
            // The completion callback records its transcribe flag, and the other callback does
            // nothing.
            RikkahubTheme(darkTheme = false) { VoiceRecordButton(recorder, false, { _, transcribe -> completed += transcribe }, {}) }
        }
        rule.onNodeWithText("Hold to speak").performTouchInput { down(center) }
        // Half a second of recording is awaited, so the slide cancels a recording that has really
        // started.
        rule.waitUntil(5_000) { recorder.durationMs.value >= 500 }
        // The finger slides 150 px to the left, past the cancel threshold, and lifts there.
        rule.onAllNodes(isRoot())[0].performTouchInput { moveBy(Offset(-150f, 0f)); up() }
        rule.waitForIdle()
        assertEquals(emptyList<Boolean>(), completed)
        // The recorder's directory must be empty, so the cancelled recording's file is removed.
        // list() returns null when the directory is absent, and the !! turns that into a failure.
        assertEquals(emptyList<String>(), File(context.filesDir, VoiceRecorderController.DIR).list()!!.toList())
    }

    @Test
    fun aTemporaryChatAnswersAndSavesNothing() {
        val assistant = startChat()
        rule.setContent {
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(
                    LocalNavController provides rememberNavController(),
                    LocalToaster provides AppToasterState(),
                ) {
                    TemporaryChatPage(assistant.id)
                }
            }
        }
        rule.onNode(hasSetTextAction()).performTextInput("just between us")
        rule.onNodeWithContentDescription("Send").performClick()
        waitForText("You said: just between us")
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
        // No conversation of any mode may exist afterwards, so the temporary chat wrote none.
        assertEquals(0, runBlocking { conversationRepo.getAllConversationsAnyMode().first() }.size)
        // The assistant's memory is on, but its memory tools stay out of a temporary chat.
        assertTrue("create_memory" !in standIn.requests.last()["tools"].toString())
    }

    @Test
    fun sharedTextOpensAChatWithItInTheInput() {
        val assistant = startChat()
        rule.setContent {
            val navController = rememberNavController()
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(LocalNavController provides navController, LocalToaster provides AppToasterState()) {
                    // The graph starts at ShareHandler with the text and no stream Uri. The Chat
                    // route passes its text on to ChatPage.
                    NavHost(navController, startDestination = Screen.ShareHandler("a shared line", null)) {
                        composable<Screen.ShareHandler> {
                            val route = it.toRoute<Screen.ShareHandler>()
                            ShareHandlerPage(route.text, route.streamUri)
                        }
                        composable<Screen.Chat> {
                            val chat = it.toRoute<Screen.Chat>()
                            ChatPage(Uuid.parse(chat.id), chat.text, emptyList())
                        }
                    }
                }
            }
        }
        // Picking the assistant on the share page navigates to a chat, and that chat's input must
        // then hold the shared line.
        rule.onNodeWithText(assistant.name).performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasSetTextAction() and hasText("a shared line")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun chatListShowsTheLastMessageOfEachAssistantsLatestConversation() {
        val assistantId = Uuid.random()
        runBlocking {
            // Two conversations of one assistant are updated at 1,000 and 2,000 ms. Only the newer
            // one's last message should be listed.
            listOf("older chat" to 1_000L, "newer chat" to 2_000L).forEach { (text, at) ->
                val id = Uuid.random()
                conversationRepo.upsertConversation(
                    Conversation(
                        id = id,
                        assistantId = assistantId,
                        messageNodes = listOf(MessageNode(messages = listOf(UIMessage.user(text)), conversationId = id, createdAt = at)),
                        updateAt = Instant.ofEpochMilli(at),
                    )
                )
            }
        }
        // ChatListVM is built directly, outside Koin and without any UI.
        val vm = ChatListVM(store, conversationRepo)
        // The Unconfined collector keeps a subscriber on assistantsLastMessages during the wait,
        // and it is cancelled before the assertion.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch { vm.assistantsLastMessages.collect {} }
        val deadline = System.currentTimeMillis() + 5_000
        // The loop idles the main looper every 20 ms until the map fills or 5 s pass. On timeout,
        // the assertion below reports the value actually reached.
        while (vm.assistantsLastMessages.value.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        collector.cancel()
        assertEquals(mapOf(assistantId to "newer chat"), vm.assistantsLastMessages.value)
    }

    @Test
    fun historySearchFindsAMessageByAWordAndOpensItsChat() {
        val assistantId = Uuid.random()
        val conversationId = Uuid.random()
        val messages = listOf(UIMessage.user("the lighthouse keeper waved"), UIMessage.user("nothing here"))
        runBlocking {
            conversationRepo.upsertConversation(
                Conversation(
                    id = conversationId,
                    assistantId = assistantId,
                    messageNodes = messages.mapIndexed { i, m ->
                        MessageNode(messages = listOf(m), conversationId = conversationId, createdAt = 1_000L * (i + 1))
                    },
                )
            )
        }
        // Koin holds only conversationRepo in this test, and startChat is not called.
        startKoin {
            androidContext(context)
            modules(module { single { conversationRepo } })
        }
        rule.setContent {
            val navController = rememberNavController()
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(LocalNavController provides navController) {
                    NavHost(navController, startDestination = Screen.ChatHistorySearch(assistantId.toString())) {
                        composable<Screen.ChatHistorySearch> { ChatHistorySearchPage(it.toRoute<Screen.ChatHistorySearch>().assistantId) }
                        composable<Screen.Chat> {
                            val chat = it.toRoute<Screen.Chat>()
                            // The Chat route renders its id and target message as text, so the
                            // test can read where the click led.
                            Text("chat ${chat.id} at ${chat.targetMessageId}")
                        }
                    }
                }
            }
        }
        // Upper-case LIGHTHOUSE has to find the lower-case message, so the search ignores case.
        rule.onNode(hasSetTextAction()).performTextInput("LIGHTHOUSE")
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("the lighthouse keeper waved")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("nothing here").assertDoesNotExist()
        rule.onNodeWithText("the lighthouse keeper waved").performClick()
        // The click must open this conversation's chat, aimed at the first message's id.
        rule.onNodeWithText("chat $conversationId at ${messages[0].id}").assertExists()
    }
}
