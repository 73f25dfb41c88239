package me.quanebex.rikkahub

import android.app.NotificationManager
import android.content.Intent
import android.content.ContentUris
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.getSystemService
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkManager
import kotlin.uuid.Uuid
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import java.io.File
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.db.entity.GenMediaEntity
import me.quanebex.rikkahub.core.data.db.repository.GenMediaRepository
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.service.notification.NotificationSoundManager
import me.quanebex.rikkahub.ui.pages.koinGet
import me.quanebex.stubs.McpStandIn
import me.quanebex.stubs.MediaStoreStandIn
import me.quanebex.stubs.OpenAIStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app as the manifest starts it: the Application (Koin, channels, workers) and RouteActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlaybackUnboundApp::class)
class AppStartTest {
    /**
     * Composition effects run on this StandardTestDispatcher passed as the rule's effect context.
     */
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    /**
     * This is the PlaybackUnboundApp instance that Robolectric created for the test, with Koin
     * already started by its onCreate.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test method, so each test gets its own server, which tearDown
     * closes.
     */
    private val standIn = OpenAIStandIn(models = listOf("chat-model"))
    /**
     * It stays null in tests that never launch the activity, and endApp accepts null.
     */
    private var scenario: ActivityScenario<RouteActivity>? = null

    /**
     * endApp closes the servers and Koin in a finally block, so cleanup happens even when closing
     * the activity or cancelling work throws.
     */
    @After
    fun tearDown() = endApp(scenario, standIn)

    private fun start(intent: Intent = Intent(app, RouteActivity::class.java)) {
        // launchRoute returns only once navController is non-null, so callers may navigate right
        // after start.
        scenario = rule.launchRoute(intent)
    }

    /**
     * This polls the semantics tree for up to 15 s. substring = true matches partial text, which
     * the tool tests need because the reply holds a longer JSON body.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Opens [assistant]'s chat from the home page and sends [message]. */
    private fun send(assistant: Assistant, message: String) {
        start()
        rule.onNodeWithText(assistant.name).performClick()
        // The placeholder shows that the chat input is composed before any text is typed into it.
        waitForText(app.getString(R.string.chat_input_placeholder))
        // The only node with a set-text action on the chat page is taken to be the input field.
        // onNode fails if more than one matches.
        rule.onNode(hasSetTextAction()).performTextInput(message)
        rule.onNodeWithContentDescription("Send").performClick()
    }

    /**
     * No activity is launched: only the Application's onCreate side effects are checked.
     */
    @Test
    fun theApplicationStartsKoinTheChannelsAndThePeriodicWork() {
        assertTrue(app is ChatApp)
        // The notification channel must have been created by the Application, or
        // getNotificationChannel returns null.
        assertNotNull(app.getSystemService<NotificationManager>()!!.getNotificationChannel(NotificationSoundManager.AI_MESSAGES_CHANNEL_ID))
        listOf("call_audio_cleanup", "radio_audio_cleanup", "diary_scheduler").forEach {
            // Each unique work name must hold exactly one WorkInfo. The name is the assertion
            // message, so a failure says which work is wrong.
            assertEquals(it, 1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(it).get().size)
        }
    }

    @Test
    fun theAppStartsToTheHomePageWithItsThreeTabs() {
        start()
        // onNodeWithText fails both when no node matches and when more than one does, so each tab
        // label must appear exactly once.
        listOf("聊天", "发现", "我").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun theConversationIdExtraOpensThatChat() {
        val assistant = useLlmStandIn(standIn)
        val id = Uuid.random()
        runBlocking {
            // The conversation is stored before the activity starts, so the route opened by the
            // extra finds it in the repository.
            koinGet<ConversationRepository>().upsertConversation(
                Conversation(
                    id = id,
                    assistantId = assistant.id,
                    messageNodes = listOf(MessageNode(messages = listOf(UIMessage.user("the lighthouse keeper waved")), conversationId = id)),
                )
            )
        }
        // The extra is read as a string, so the Uuid is passed through toString.
        start(Intent(app, RouteActivity::class.java).putExtra("conversationId", id.toString()))
        waitForText("the lighthouse keeper waved")
    }

    @Test
    fun anAssistantOnTheHomePageOpensItsChatWhichAnswersThroughTheStandIn() {
        send(useLlmStandIn(standIn), "hello there")
        waitForText("You said: hello there")
    }

    /**
     * Clicks the third home tab, which holds the settings rows, then the row with [title].
     */
    private fun openSettingsRow(title: String) {
        rule.onNodeWithText("我").performClick()
        rule.onNodeWithText(title).performClick()
    }

    /**
     * A 2000 dp tall screen lets rows low in the settings page be composed and clicked without
     * scrolling.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    fun theBackupRowOfTheSettingsTabOpensTheBackupPageWhichBacksUp() {
        start()
        openSettingsRow(app.getString(R.string.setting_page_data_backup))
        rule.onNodeWithText("Back up now").performClick()
        waitForText("Backup done")
        // The backup page lists the written archive, whose name contains ".zip".
        rule.onNodeWithText(".zip", substring = true).assertExists()
    }

    @Test
    fun theAssistantRowOfTheSettingsTabListsTheAssistants() {
        val assistant = useLlmStandIn(standIn)
        start()
        openSettingsRow(app.getString(R.string.setting_page_assistant_desc))
        // The expected count comes from the store, so it includes assistants from default settings
        // as well as the one just added.
        val count = koinGet<SettingsStore>().settingsFlow.value.assistants.size
        // There is one Copy button per listed assistant, so the counts match only when every
        // assistant row is drawn.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Copy").fetchSemanticsNodes().size == count }
        rule.onNodeWithText(assistant.name).assertExists()
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun theCallHistoryRowOfAnAssistantListsItsCalls() {
        // The call record keeps the assistant id as a string.
        val assistant = useLlmStandIn(standIn).id.toString()
        runBlocking {
            // durationMs 83_000 is 83 s, which the history page formats as 01:23 in the awaited
            // text.
            koinGet<CallRecordRepository>().insert(
                CallRecordEntity(id = "call-1", assistantId = assistant, conversationId = "c", createTime = 1L, status = "ENDED", connectedAt = 1L, durationMs = 83_000)
            )
        }
        start()
        openSettingsRow(app.getString(R.string.setting_page_assistant_desc))
        rule.onNodeWithText("Mia").performClick()
        rule.onNodeWithText(app.getString(R.string.assistant_detail_history_call_title)).performClick()
        waitForText("通话时长 01:23")
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun aGeneratedPictureIsSavedToTheDevicesPictures() {
        // Registers MediaStoreStandIn under the MediaStore authority, so inserts and reads through
        // the content resolver go to it.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        val picture = File(app.filesDir, "lighthouse.png")
        // A 4×4 PNG is enough bytes to compare after saving.
        picture.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        runBlocking { koinGet<GenMediaRepository>().insert(GenMediaEntity(path = picture.path, modelId = "m", prompt = "a red lighthouse at dusk", createAt = 1L)) }
        start()
        // Navigates straight to the image generation route with the activity's navController.
        scenario!!.onActivity { it.navController!!.navigate(Screen.ImageGen) }
        val save = app.getString(R.string.imggen_page_save)
        // The save button appears only once the stored GenMediaEntity has loaded, so the test
        // waits for it before clicking.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription(save).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(save).performClick()
        waitForText(app.getString(R.string.imggen_page_image_saved_success))
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Takes the first row's first column as the saved image's id.
        val id = app.contentResolver.query(images, null, null, null, null)!!.use { it.moveToFirst(); it.getLong(0) }
        val saved = app.contentResolver.openInputStream(ContentUris.withAppendedId(images, id))!!.use { it.readBytes() }
        // A byte-for-byte comparison shows the file was copied unchanged into the media store.
        assertTrue(saved.contentEquals(picture.readBytes()))
    }

    @Test
    @Config(qualifiers = "w320dp-h2000dp")
    fun anMcpServerAddedOnTheSettingsTabListsItsToolsWithNoChatOpened() = McpStandIn().use { mcp ->
        start()
        openSettingsRow("MCP servers")
        rule.onNodeWithContentDescription("Add server").performClick()
        rule.onNodeWithText("Custom server").performClick()
        // Both matchers are needed so the editable field is chosen and not another node with the
        // same label text.
        rule.onNode(hasText("Server URL") and hasSetTextAction()).performTextInput(mcp.streamableHttpUrl)
        rule.onNodeWithText("Save").performClick()
        // word_count is a tool served by McpStandIn. It can only show if the app connected to the
        // URL and listed the server's tools.
        waitForText("word_count")
    }

    @Test
    fun anAssistantWithTheJavascriptEngineAnswersThroughTheTool() {
        send(useLlmStandIn(standIn, listOf(LocalToolOption.JavascriptEngine)), "eval_javascript: 6*7")
        waitForText("The tool answered: {\"result\":\"42\"}", substring = true)
    }

    @Test
    fun anAssistantWithTheRadioCreatesAChannelThatTheRadioHomePageHolds() {
        send(
            useLlmStandIn(standIn, listOf(LocalToolOption.RadioStation)),
            "call_radio_tool {\"tool_name\":\"manage_channel\",\"arguments\":{\"action\":\"create\",\"name\":\"Night Jazz\"}}",
        )
        waitForText("The tool answered: {\"success\":true", substring = true)
        // After the tool succeeds, the radio home page must show the new channel, so the tool's
        // change is visible outside the chat.
        scenario!!.onActivity { it.navController!!.navigate(Screen.RadioHome) }
        waitForText("Night Jazz")
    }

    @Test
    fun everyRouteOpensWithoutACrash() {
        val assistant = useLlmStandIn(standIn).id.toString()
        val provider = koinGet<SettingsStore>().settingsFlow.value.providers.first().id.toString()
        val screens = listOf(
            Screen.Chat(Uuid.random().toString()), Screen.TemporaryChat(assistant), Screen.ShareHandler("shared"),
            Screen.Assistant, Screen.AssistantSearch, Screen.AssistantDetail(assistant), Screen.ChatHistorySearch(assistant),
            Screen.CallDetail("call"), Screen.HistoryCall(assistant), Screen.AssistantImportDoubao,
            Screen.AssistantImportMemory(assistant), Screen.Menu, Screen.Setting, Screen.Backup, Screen.ImageGen,
            Screen.WebView(content = "<p>page</p>"), Screen.MarkdownViewer(content = "# page"), Screen.SettingDisplay,
            Screen.SettingProvider, Screen.SettingProviderDetail(provider), Screen.SettingModel, Screen.SettingAbout,
            Screen.SettingSearch, Screen.SettingTTS, Screen.SettingMcp, Screen.SettingMcpToolDesc,
            Screen.SettingPermissionCheck, Screen.SettingRpOptimizations, Screen.SettingPromptInjections,
            Screen.SettingModes(), Screen.SettingLorebooks, Screen.SettingLorebookDetail("book"), Screen.Developer,
            Screen.SettingUICustomization, Screen.SettingFonts, Screen.SettingEmail, Screen.SettingExtension,
            Screen.SettingPrinter, Screen.SettingWakeWord, Screen.SettingUserProfile, Screen.SettingNotification,
            Screen.SettingCallRingtone, Screen.Discover, Screen.DiaryList(), Screen.DiaryEditor(), Screen.DiaryDetail("1"),
            Screen.DiarySearch, Screen.AssistantVoice(assistant), Screen.RadioHome, Screen.RadioChannel("channel"),
            Screen.RadioEpisode("episode"), Screen.HourLight, Screen.Favorites, Screen.FavoriteDetail(1),
            Screen.Schedule, Screen.TokenReport, Screen.Home,
        )
        // A single launch serves every route. Each navigation replaces the current destination.
        start()
        screens.forEach { screen ->
            scenario!!.onActivity { it.navController!!.navigate(screen) }
            // waitForIdle lets the page compose after each navigation, so a crash during
            // composition fails here.
            rule.waitForIdle()
            // The current destination must match the route's class; the screen's string is the
            // failure message.
            scenario!!.onActivity { assertTrue("$screen", it.navController!!.currentDestination!!.hasRoute(screen::class)) }
        }
    }
}
