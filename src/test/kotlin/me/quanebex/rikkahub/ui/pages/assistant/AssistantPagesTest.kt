/*
 * Runs the assistant pages against the app's real data, repository and view model modules. Koin
 * also receives an in-memory Room database, an app scope, network clients and a ChatService built
 * by hand. setUp seeds two assistants, Mia and Bob, and blocks until SettingsStore reports them,
 * so every test starts from the same settings. show() hosts a NavHost with the search, list and
 * detail routes. It also swaps in an ActivityResultRegistry that answers every file picker with
 * pickedFile, which lets export and import round-trip through one file. Tests drive the UI, then
 * wait on settingsFlow, the memory repository or the episode DAO for the stored result.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import android.app.Application
import org.robolectric.annotation.Config
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import androidx.room.Room
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.di.dataModule
import me.quanebex.rikkahub.di.dataSourceModule
import me.quanebex.rikkahub.di.repositoryModule
import me.quanebex.rikkahub.di.viewModelModuleAssistant
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantDetailPage
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import java.io.File
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.db.dao.ChatEpisodeDAO
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.MemoryConsolidationWorker
import me.quanebex.rikkahub.service.TemporaryChatSessionRegistry
import me.quanebex.stubs.OpenAIStandIn
import org.koin.androidx.workmanager.dsl.workerOf
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import kotlin.uuid.Uuid
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.media3.common.AudioAttributes
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.ui.context.LocalSettings
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantVoicePage
import me.quanebex.stubs.TtsStubServer
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.model.PlaybackStatus
import me.quanebex.tts.provider.TTSManager
import me.quanebex.tts.provider.TTSProviderSetting
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AssistantPagesTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The AppScope instance is shared with Koin, so coroutines launched on it end when tearDown
     * cancels it.
     */
    private val scope = AppScope()
    private lateinit var store: SettingsStore
    /**
     * Mia's system prompt and master memory are the values the export and import test expects to
     * survive the round trip.
     */
    private val mia = Assistant(name = "Mia", systemPrompt = "You are Mia.", masterMemoryContent = "Likes tea.")

    /** Answers every file picker of the pages with this file. */
    private val pickedFile by lazy { File(rule.activity.cacheDir, "picked.evolia") }

    @Before
    fun setUp() {
        startKoin {
            // The activity's application becomes the Context that get() hands to the in-memory
            // database and the other singletons.
            androidContext(rule.activity.application)
            modules(
                dataModule, dataSourceModule, repositoryModule, viewModelModuleAssistant,
                module {
                    single { scope }
                    single<Json> { jsonInstant }
                    single { ProviderManager(OkHttpClient()) }
                    // allowMainThreadQueries lets the pages and the test query Room from the main
                    // thread without Room throwing.
                    single<AppDatabase> { Room.inMemoryDatabaseBuilder(get(), AppDatabase::class.java).allowMainThreadQueries().build() }
                    single { TtsController(get(), TTSManager(get()), AudioAttributes.DEFAULT) }
                    single { McpManager(get(), OkHttpClient(), get()) }
                    single {
                        ChatService(
                            get(), get(), get(), get(), get(), GenerationHandler(get(), get(), get(), AILoggingManager()), get(), get(),
                            TemporaryChatSessionRegistry(), BackgroundTaskRepository(get()), get(), get(),
                        )
                    }
                    // workerOf registers MemoryConsolidationWorker, so KoinWorkerFactory can build
                    // it once the archive test initialises WorkManager.
                    workerOf(::MemoryConsolidationWorker)
                },
            )
        }
        store = GlobalContext.get().get()
        runBlocking {
            store.update { it.copy(assistants = listOf(mia, Assistant(name = "Bob"))) }
            // The wait needs init to be false as well as two assistants, so an emission from
            // before the update was written does not pass. It gives up after 10 s.
            withTimeout(10_000) { store.settingsFlow.first { !it.init && it.assistants.size == 2 } }
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        scope.cancel()
    }

    private fun show(start: Screen) {
        // Every launch of any contract, whatever its input, is answered at once with the Uri of
        // pickedFile, which dispatchResult hands to the waiting callback. A save picker therefore
        // gets a file to write, and an open picker gets the same file to read.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Uri.fromFile(pickedFile))
            }
        }
        rule.setContent {
            val navController = rememberNavController()
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(
                    LocalNavController provides navController,
                    LocalToaster provides AppToasterState(),
                    LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                        override val activityResultRegistry = registry
                    },
                ) {
                    // start chooses which of the three routes the test opens first. Moving from
                    // the list to a detail page goes through this same NavHost.
                    NavHost(navController, startDestination = start) {
                        composable<Screen.AssistantSearch> { AssistantSearchPage() }
                        composable<Screen.AssistantImportDoubao> { AssistantPage() }
                        composable<Screen.AssistantDetail> {
                            val route = it.toRoute<Screen.AssistantDetail>()
                            // The route's arguments are passed straight to AssistantDetailPage. A
                            // startRoute of memory is how the memory tests land on that sub page
                            // directly.
                            AssistantDetailPage(route.id, route.startRoute, route.initialMemoryTab, route.scrollToMemoryId)
                        }
                    }
                }
            }
        }
    }

    /** The assistant list stands under a route it does not use itself (Screen has no list route yet). */
    private val list = Screen.AssistantImportDoubao

    /** Waits (running the main looper, which the pages' writes need) until the settings pass [check]. */
    private fun settingsWhere(check: (Settings) -> Boolean): Settings {
        // waitUntil polls the current value instead of collecting, and fails after 30 s if check
        // never passes. The value at that moment is then returned for the caller's assertions.
        rule.waitUntil(30_000) { check(store.settingsFlow.value) }
        return store.settingsFlow.value
    }

    /**
     * Only whole node text matches, so waiting for Mia is not satisfied by a node reading Mira.
     */
    private fun waitForText(text: String) = rule.waitUntil(30_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun createdAssistantShowsInTheList() {
        show(list)
        rule.onNodeWithContentDescription("Add assistant").performClick()
        rule.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Nova")
        rule.onNodeWithText("Save").performClick()
        waitForText("Nova")
        // A third assistant must appear and must be last, which shows that a new assistant is
        // appended after Mia and Bob.
        assertEquals("Nova", settingsWhere { it.assistants.size == 3 }.assistants.last().name)
    }

    @Test
    fun renamingOnTheDetailPageIsSavedInTheSettings() {
        show(list)
        rule.onNodeWithText("Mia").performClick()
        rule.onNodeWithText("Name and avatar").performClick()
        // The field is found because it holds Mia. Nothing is saved explicitly afterwards, so the
        // replaced text has to be written as it is typed.
        rule.onNode(hasSetTextAction() and hasText("Mia")).performTextReplacement("Mira")
        rule.waitForIdle()
        val saved = settingsWhere { s -> s.assistants.any { it.name == "Mira" } }
        // The renamed entry must keep Mia's id, so renaming edits the existing assistant rather
        // than adding one named Mira.
        assertEquals(mia.id, saved.assistants.single { it.name == "Mira" }.id)
    }

    @Test
    fun memoryAddedOnTheMemorySubPageIsStored() {
        show(Screen.AssistantDetail(mia.id.toString(), startRoute = "memory"))
        rule.onNodeWithContentDescription("Add memory").performClick()
        // The field is matched inside the dialog, so other text fields on the memory sub page are
        // not picked.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Her cat is called Miso")
        rule.onNodeWithText("Save").performClick()
        waitForText("Her cat is called Miso")
        val memories = runBlocking { GlobalContext.get().get<MemoryRepository>().getMemoriesOfAssistantFlow(mia.id.toString()).first() }
        // Exactly one memory, holding the typed text, must be stored for Mia.
        assertEquals(listOf("Her cat is called Miso"), memories.map { it.content })
    }

    @Test
    fun exportedAssistantImportsBackThroughTheImportDialog() {
        show(list)
        rule.onNodeWithText("Mia").performClick()
        rule.onNodeWithContentDescription("Export").performClick()
        rule.onNodeWithText("Export as app bundle").performClick()
        // The export writes through the picker's Uri into pickedFile, and a non-empty file is the
        // sign it has finished.
        rule.waitUntil(30_000) { pickedFile.length() > 0 }
        rule.onNodeWithContentDescription("Back").performClick()
        // Mia is removed directly from the settings, and the list must drop her before the import.
        // A Mia found afterwards can then only have come from the file.
        runBlocking { store.update { s -> s.copy(assistants = s.assistants.filterNot { it.id == mia.id }) } }
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Mia")).fetchSemanticsNodes().isEmpty() }

        rule.onNodeWithContentDescription("Add assistant").performClick()
        rule.onNodeWithText("Import character card").performClick()
        waitForText("Import settings")
        // Import settings is the dialog that opens for the picked file, and Import confirms it.
        rule.onNodeWithText("Import").performClick()
        waitForText("Mia")
        val back = settingsWhere { s -> s.assistants.any { it.name == "Mia" } }.assistants.single { it.name == "Mia" }
        // The prompt and master memory coming back show the bundle carries more than the name.
        assertEquals("Likes tea.", back.masterMemoryContent)
        assertEquals("You are Mia.", back.systemPrompt)
    }

    @Test
    fun searchFindsAnAssistantByName() {
        show(Screen.AssistantSearch)
        // Lower-case mi still finds Mia, so the search ignores case. Bob has no mi and must not be
        // listed.
        rule.onNode(hasSetTextAction()).performTextInput("mi")
        waitForText("Mia")
        rule.onNodeWithText("Bob").assertDoesNotExist()
    }

    @Test
    fun voicePreviewSpeaksInTheVoiceChosenOnThePage() = TtsStubServer().use { tts ->
        runBlocking {
            // The only TTS provider points at the local TtsStubServer, and its name, Stub voice,
            // is what the page lists.
            store.update { it.copy(ttsProviders = listOf(TTSProviderSetting.OpenAI(name = "Stub voice", baseUrl = tts.baseUrl))) }
            withTimeout(10_000) { store.settingsFlow.first { it.ttsProviders.size == 1 } }
        }
        // CopyOnWriteArrayList lets the collector append while the wait loop reads the list.
        val played = CopyOnWriteArrayList<PlaybackStatus>()
        // Collection starts before the page is shown, so every status the controller reports from
        // then on is recorded.
        scope.launch { GlobalContext.get().get<TtsController>().playbackState.collect { played += it.status } }
        rule.setContent {
            val settings by store.settingsFlow.collectAsState()
            RikkahubTheme(darkTheme = false) {
                // Settings reach the page through LocalSettings via collectAsState, so it sees the
                // provider list written above.
                CompositionLocalProvider(LocalNavController provides rememberNavController(), LocalSettings provides settings) {
                    AssistantVoicePage(mia.id.toString())
                }
            }
        }
        // The provider is chosen on the page before Preview is pressed, so the preview has to use
        // that voice.
        rule.onNodeWithText("Stub voice").performClick()
        rule.onNodeWithText("Preview").performClick()
        // The controller speaks on the main looper, which waitUntil alone does not run here.
        rule.waitUntil(30_000) { ShadowLooper.idleMainLooper(); PlaybackStatus.Playing in played }
    }

    @Test
    fun archiveNowOnTheMemorySubPageArchivesTheAssistantsChat() = OpenAIStandIn(models = listOf("chat-model")).use { llm ->
        val model = Model(modelId = "chat-model")
        val chat = Uuid.random()
        // Odd-numbered lines belong to the user and even-numbered ones to the assistant, twelve
        // lines in all.
        val lines = (1..12).map { UIMessage(role = if (it % 2 == 1) MessageRole.USER else MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text("line $it"))) }
        runBlocking {
            store.update { s ->
                s.copy(
                    providers = listOf(ProviderSetting.OpenAI(baseUrl = llm.baseUrl, models = listOf(model))),
                    assistants = s.assistants.map { if (it.id == mia.id) it.copy(chatModelId = model.id) else it },
                )
            }
            // Waiting for Mia's chatModelId confirms the provider and model are in place before
            // the conversation is saved.
            withTimeout(10_000) { store.settingsFlow.first { s -> s.assistants.any { it.chatModelId == model.id } } }
            GlobalContext.get().get<ConversationRepository>().upsertConversation(Conversation(chat, mia.id, lines.map { MessageNode.of(it, chat) }))
        }
        // WorkManager is set up after Koin and before the page shows. The archive work then runs
        // on the calling thread, and its worker comes from Koin.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            rule.activity, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(KoinWorkerFactory()).build(),
        )
        show(Screen.AssistantDetail(mia.id.toString(), startRoute = "memory"))
        rule.onNodeWithText("Archive now").performClick()
        // The manual archive keeps the latest ten messages out: the first two become one episode.
        rule.waitUntil(30_000) {
            // Idling the main looper on each poll lets work the page posted there run.
            ShadowLooper.idleMainLooper()
            // Any episode stored for Mia means the archive work has finished and saved its result.
            runBlocking { GlobalContext.get().get<ChatEpisodeDAO>().getEpisodesOfAssistant(mia.id.toString()) }.isNotEmpty()
        }
    }
}
