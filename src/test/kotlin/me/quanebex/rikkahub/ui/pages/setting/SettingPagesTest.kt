package me.quanebex.rikkahub.ui.pages.setting

import android.app.Application
import org.robolectric.annotation.Config
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlin.uuid.Uuid
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.repository.ProfileHistoryRepository
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.data.ai.mcp.McpCommonOptions
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.mcp.McpServerConfig
import me.quanebex.rikkahub.data.ai.mcp.McpTool
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.isNotConfigured
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.di.viewModelModuleSetting
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import me.quanebex.search.SearchServiceOptions
import me.quanebex.stubs.McpStandIn
import me.quanebex.stubs.OpenAIStandIn
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The setting pages as the app joins them: SettingVM over a real SettingsStore and database, pages
 * in a NavHost, the stand-in servers behind the providers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingPagesTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val appScope = AppScope()
    private lateinit var store: SettingsStore
    private lateinit var db: AppDatabase
    private lateinit var nav: NavHostController
    /**
     * Shared by the composition and waitFor's failure message, so a failed wait shows the toasts
     * the pages raised.
     */
    private val toaster = AppToasterState()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        store = SettingsStore(context, appScope)
        startKoin {
            androidContext(context)
            modules(
                module {
                    single { appScope }
                    single { store }
                    single { db.profileHistoryDao() }
                    single { ProfileHistoryRepository(get()) }
                    single { OkHttpClient() }
                    single { ProviderManager(get()) }
                    single { EmbeddingService(get(), get()) }
                },
                viewModelModuleSetting,
            )
        }
    }

    @After
    fun tearDown() {
        // Koin is stopped before the database is closed and the scope cancelled.
        stopKoin()
        db.close()
        appScope.cancel()
    }

    private fun show(start: Screen, seed: (Settings) -> Settings = { it }) {
        // The default seed returns the settings unchanged. The wait that follows blocks
        // composition until the store reports init false.
        runBlocking { store.update(seed) }
        rule.waitUntil(5_000) { !store.settingsFlow.value.init }
        rule.setContent {
            // nav is assigned during composition, so it exists only after setContent has run.
            // Tests call it through runOnUiThread.
            nav = rememberNavController()
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(LocalNavController provides nav, LocalToaster provides toaster) {
                    NavHost(nav, startDestination = start) {
                        composable<Screen.Setting> { SettingPage() }
                        composable<Screen.SettingProvider> { SettingProviderPage() }
                        composable<Screen.SettingProviderDetail> {
                            // The route carries the provider id as a string; Uuid.parse turns it
                            // back into a Uuid.
                            SettingProviderDetailPage(Uuid.parse(it.toRoute<Screen.SettingProviderDetail>().providerId))
                        }
                        composable<Screen.SettingModel> { SettingModelPage() }
                        composable<Screen.SettingSearch> { SettingSearchPage() }
                        // scrollToModeId comes from the route; the modes test opens the page with
                        // Screen.SettingModes() and its defaults.
                        composable<Screen.SettingModes> { SettingModesPage(it.toRoute<Screen.SettingModes>().scrollToModeId) }
                        composable<Screen.SettingLorebooks> { SettingLorebooksPage() }
                        composable<Screen.SettingLorebookDetail> {
                            val route = it.toRoute<Screen.SettingLorebookDetail>()
                            SettingLorebookDetailPage(route.id, route.scrollToEntryId)
                        }
                        composable<Screen.SettingDisplay> { SettingDisplayPage() }
                        composable<Screen.SettingMcp> { SettingMcpPage() }
                        composable<Screen.SettingMcpToolDesc> { SettingMcpToolDescPage() }
                    }
                }
            }
        }
    }

    /** Work finishes off the main thread and resumes on it, so the main looper is run while waiting. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        // For example, a condition that becomes true after the store's write resumes on the main
        // looper passes on a later round. After 5 s, check throws an IllegalStateException.
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition never held; toasts: ${toaster.toasts.map { it.message }}" }
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            Thread.sleep(20)
        }
        // A last idle lets the UI catch up with the condition before the next assertion.
        rule.waitForIdle()
    }

    private fun waitForSettings(check: (Settings) -> Boolean) = waitFor { check(store.settingsFlow.value) }

    /**
     * Matches an editable node by its label text.
     */
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    @Test
    fun providerFromTheStandInGetsAChatModelAndTheAppCountsAsConfigured() = OpenAIStandIn(listOf("chat-model", "embed-model")).use { llm ->
        show(Screen.Setting)
        // A fresh store counts as not configured, which is what brings up the "Set up a provider"
        // entry.
        assertTrue(store.settingsFlow.value.isNotConfigured())
        rule.onNodeWithText("Set up a provider").performClick()
        rule.onNodeWithContentDescription("Add provider").performClick()
        // The new provider reaches the settings (and its page) after the store's write.
        waitFor { rule.onAllNodes(hasText("API base URL") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

        field("API base URL").performTextReplacement(llm.baseUrl)
        field("API key").performTextReplacement("sk-test")
        rule.onNodeWithText("Save").performClick()
        waitForSettings { s -> s.providers.any { it is me.quanebex.ai.provider.ProviderSetting.OpenAI && it.baseUrl == llm.baseUrl } }

        rule.onNodeWithText("Models").performClick()
        // More than one node reads "Add from list"; the first is clicked.
        rule.onAllNodesWithText("Add from list").onFirst().performClick()
        waitFor { rule.onAllNodesWithText("chat-model").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("chat-model").performClick()
        // Adding chat-model makes the settings count as configured, and it is the only model
        // across all providers.
        waitForSettings { !it.isNotConfigured() }
        val model = store.settingsFlow.value.providers.flatMap { it.models }.single()
        assertEquals("chat-model", model.modelId)

        rule.runOnUiThread { nav.navigate(Screen.SettingModel) }
        // The first "—" row is an unset model choice; picking chat-model there must set
        // chatModelId to that model's id.
        rule.onAllNodesWithText("—").onFirst().performClick()
        rule.onNodeWithText("chat-model").performClick()
        waitForSettings { it.chatModelId == model.id }
    }

    @Test
    fun searchServiceIsAddedFromAPresetAndReordered() {
        show(Screen.SettingSearch) {
            // One SearXNG service is seeded and selected at index 0, so a second preset lands at
            // index 1.
            it.copy(searchServices = listOf(SearchServiceOptions.SearXNGOptions(url = "https://a.example")), searchServiceSelected = 0)
        }
        rule.onNodeWithContentDescription("Add search service").performClick()
        rule.onAllNodesWithText("SearXNG").onLast().performClick()
        waitForSettings { it.searchServices.size == 2 }
        assertTrue(store.settingsFlow.value.searchServices[1] is SearchServiceOptions.SearXNGOptions)

        // A long press on the first row's handle drags it below the new one; the selection follows it.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(2)
        rule.onNodeWithText("https://a.example").performTouchInput {
            // Presses 24 dp in from the row's right edge at its vertical centre and holds for
            // 1,000 ms to make it a long press. It then makes ten moves of 0.15 of the row height,
            // 1.5 rows down in total, before releasing.
            down(Offset(width - 24.dp.toPx(), centerY))
            advanceEventTime(1_000)
            repeat(10) { moveBy(Offset(0f, height * 0.15f)) }
            up()
        }
        waitForSettings { s -> (s.searchServices[1] as SearchServiceOptions.SearXNGOptions).url == "https://a.example" }
        // The selection index follows the dragged service from 0 to 1.
        assertEquals(1, store.settingsFlow.value.searchServiceSelected)
    }

    @Test
    fun aModeAndALorebookEntryAreSaved() {
        show(Screen.SettingModes())
        rule.onNodeWithContentDescription("Add").performClick()
        field("Name").performTextReplacement("Focus")
        field("Prompt").performTextReplacement("Answer briefly.")
        // The dialog's only toggle sets defaultEnabled, which the wait below checks.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Save").performClick()
        waitForSettings { s -> s.modes.any { it.name == "Focus" && it.prompt == "Answer briefly." && it.defaultEnabled } }

        rule.runOnUiThread { nav.navigate(Screen.SettingLorebooks) }
        rule.onNodeWithContentDescription("Add").performClick()
        field("Name").performTextReplacement("World")
        rule.onNodeWithText("Create").performClick()
        // The lorebook must exist in the store before its row is opened to add an entry.
        waitForSettings { s -> s.lorebooks.any { it.name == "World" } }
        rule.onNodeWithText("World").performClick()
        rule.onNodeWithContentDescription("Add entry").performClick()
        field("Name").performTextReplacement("Capital")
        field("Content").performTextReplacement("The capital is Aurel.")
        rule.onNodeWithText("Save").performClick()
        waitForSettings { s -> s.lorebooks.single().entries.any { it.name == "Capital" && it.prompt == "The capital is Aurel." } }
    }

    @Test
    fun mcpServerAddedFromAPresetListsTheStandInsTools() = McpStandIn().use { mcp ->
        McpManager(store, OkHttpClient(), appScope) // follows the settings, as the app's single does
        show(Screen.SettingMcp)
        rule.onNodeWithContentDescription("Add server").performClick()
        rule.onNodeWithText("DeepWiki").performClick()
        field("Server URL").performTextReplacement(mcp.streamableHttpUrl)
        rule.onNodeWithText("Save").performClick()
        waitFor { rule.onAllNodesWithText("word_count").fetchSemanticsNodes().isNotEmpty() }
        // The preset's name is kept as the server's name.
        assertEquals("DeepWiki", store.settingsFlow.value.mcpServers.single().commonOptions.name)
    }

    @Test
    fun aToolDescriptionIsSimplifiedWholeByTheBackgroundModel() = OpenAIStandIn(listOf("background-model")).use { llm ->
        val model = Model(modelId = "background-model")
        val tool = McpTool(name = "word_count", description = "Counts the words of a text and answers with their number")
        show(Screen.SettingMcpToolDesc) {
            // Seeds one provider holding the model, makes that model the background model, and
            // adds one server with a single tool.
            it.copy(
                providers = listOf(ProviderSetting.OpenAI(baseUrl = llm.baseUrl, models = listOf(model))),
                backgroundModelId = model.id,
                mcpServers = listOf(McpServerConfig.StreamableHTTPServer(commonOptions = McpCommonOptions(name = "Words", tools = listOf(tool)))),
            )
        }
        waitFor { rule.onAllNodesWithText("Simplify").fetchSemanticsNodes().isNotEmpty() }
        // Scrolls first because the button may lie outside the visible area.
        rule.onNodeWithText("Simplify").performScrollTo().performClick()
        // The stand-in repeats the prompt, which ends with the description; a cut reply would lose its end.
        waitFor { rule.onAllNodes(hasText("answers with their number", substring = true) and hasSetTextAction()).fetchSemanticsNodes().size > 1 }
    }

    @Test
    fun displayToggleIsSavedAndReadBack() {
        show(Screen.SettingDisplay)
        // The display toggle starts off in a fresh store.
        assertFalse(store.settingsFlow.value.displaySetting.wechatMode)
        rule.onNodeWithText("Messenger style").performClick()
        waitForSettings { it.displaySetting.wechatMode }
        rule.waitForIdle()
        // After the store write, the first toggle must read on, showing that the saved value is
        // read back into the page.
        rule.onAllNodes(isToggleable()).onFirst().assertIsOn()
    }
}
