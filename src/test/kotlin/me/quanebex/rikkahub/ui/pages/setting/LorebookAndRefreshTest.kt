package me.quanebex.rikkahub.ui.pages.setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.PlaybackUnboundApp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.RouteActivity
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.core.data.model.LorebookExport
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.endApp
import me.quanebex.rikkahub.launchRoute
import me.quanebex.rikkahub.ui.pages.koinGet
import me.quanebex.rikkahub.useLlmStandIn
import me.quanebex.stubs.OpenAIStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The refresh dialog's title in a chat, and the lorebook pages' search delete and import, in the started app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlaybackUnboundApp::class, qualifiers = "h2000dp")
class LorebookAndRefreshTest {
    /**
     * The rule owns no activity; the activity comes from launchRoute. Compose effects run on a
     * StandardTestDispatcher.
     */
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Stays null until start runs, and tearDown hands its current value to endApp.
     */
    private var scenario: ActivityScenario<RouteActivity>? = null

    @After
    fun tearDown() = endApp(scenario)

    private fun start(intent: Intent = Intent(app, RouteActivity::class.java)) {
        scenario = rule.launchRoute(intent)
    }

    /**
     * Waits up to 15 s. With substring false, a node's text must match the whole string.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A getter, so SettingsStore is looked up in Koin on each use rather than when the test object
     * is built.
     */
    private val store get() = koinGet<SettingsStore>()

    /** The store's writes resume on the main thread, so its looper is run while waiting. */
    private fun settingsWhere(check: (Settings) -> Boolean): Settings {
        // Idles the main looper before every read so that the store's pending writes land, then
        // applies check to the current value.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); check(store.settingsFlow.value) }
        return store.settingsFlow.value
    }

    /**
     * The whole sequence is bounded by 10 s; if any step takes longer, withTimeout throws. For
     * example, the lorebook test waits for init false, sets lorebooks to one book, and returns
     * once lorebooks.size == 1.
     */
    private fun seed(update: (Settings) -> Settings, until: (Settings) -> Boolean) = runBlocking {
        withTimeout(10_000) {
            store.settingsFlow.first { !it.init }
            store.update(update)
            store.settingsFlow.first(until)
        }
    }

    @Test
    fun theRefreshDialogOfAChatIsTitledWhenAskedAndWhenDone() = OpenAIStandIn(models = listOf("chat-model")).use { standIn ->
        val assistant = useLlmStandIn(standIn)
        // Points the background model at the chat model, and the predicate waits until the store
        // reflects that.
        seed({ it.copy(backgroundModelId = it.chatModelId) }, { it.backgroundModelId == it.chatModelId })
        // Each of the three user messages gets its own MessageNode carrying the same conversation
        // id.
        val id = Uuid.random()
        runBlocking {
            koinGet<ConversationRepository>().upsertConversation(
                Conversation(
                    id = id,
                    assistantId = assistant.id,
                    messageNodes = listOf("the tide came in early", "the boats stayed in the harbour", "the gulls left at dusk")
                        .map { MessageNode(messages = listOf(UIMessage.user(it)), conversationId = id) },
                )
            )
        }
        // The conversationId extra opens that chat directly. Waiting for the last message shows
        // the conversation has loaded.
        start(Intent(app, RouteActivity::class.java).putExtra("conversationId", id.toString()))
        waitForText("the gulls left at dusk")

        // Runs the flow from the refresh button to the confirm title, then the confirm button,
        // then the completion text, all looked up by string resource.
        rule.onNodeWithContentDescription(app.getString(R.string.context_refresh_button)).performClick()
        waitForText(app.getString(R.string.context_refresh_confirm_title))
        rule.onNodeWithText(app.getString(R.string.context_refresh_confirm_button)).performClick()
        waitForText(app.getString(R.string.context_refresh_complete))
    }

    @Test
    fun swipingTheOnlyEntryASearchShowsDeletesThatEntryAndUndoPutsItBack() {
        // Of the three prompts, only Crossing's contains "ferry", so the search below leaves just
        // that entry.
        val a = LorebookEntry(name = "Anchor", prompt = "Old Tom keeps the lighthouse")
        val b = LorebookEntry(name = "Beacon", prompt = "The lamp is lit at dusk")
        val c = LorebookEntry(name = "Crossing", prompt = "The ferry leaves the harbour at noon")
        val book = Lorebook(name = "Harbour lore", entries = listOf(a, b, c))
        seed({ it.copy(lorebooks = listOf(book)) }, { it.lorebooks.size == 1 })
        fun entries() = store.settingsFlow.value.lorebooks.single().entries.map { it.name }

        start()
        // Opens the detail route with the book's id as a string instead of navigating through the
        // UI.
        scenario!!.onActivity { it.navController!!.navigate(Screen.SettingLorebookDetail(book.id.toString())) }
        waitForText("3. Crossing")
        rule.onNode(hasSetTextAction()).performTextInput("ferry")
        // Anchor disappearing shows that the filter has applied. Crossing keeps the label "3."
        // because the swipe below still targets "3. Crossing".
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("1. Anchor")).fetchSemanticsNodes().isEmpty() }

        rule.onNodeWithText("3. Crossing").performTouchInput { swipeLeft() }
        // The left swipe deletes the entry; the test waits until two entries remain and checks
        // that Anchor and Beacon keep their order.
        settingsWhere { it.lorebooks.single().entries.size == 2 }
        assertEquals(listOf("Anchor", "Beacon"), entries())

        // The deletion message is formatted with the entry's name. Undo must restore Crossing to
        // third place, not just add it back somewhere.
        waitForText(app.getString(R.string.lorebook_entry_deleted, "Crossing"))
        rule.onNodeWithText(app.getString(R.string.undo)).performClick()
        settingsWhere { it.lorebooks.single().entries.size == 3 }
        assertEquals(listOf("Anchor", "Beacon", "Crossing"), entries())
    }

    /** Taps Import on the lorebooks page and answers the document picker with [file]. */
    private fun importFile(file: File) {
        rule.onNodeWithContentDescription(app.getString(R.string.import_label)).performClick()
        // Waiting for idle lets the launch happen before the shadow's next started activity is
        // read.
        rule.waitForIdle()
        scenario!!.onActivity { activity ->
            val shadow = shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            // The request must be an ACTION_OPEN_DOCUMENT. The reply is RESULT_OK with the file's
            // Uri as the data.
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun importingALorebookExportListsItsBookAndATextFileAddsNothing() {
        start()
        // Reaches the lorebooks page by the literal tab label, then through prompt injections.
        rule.onNodeWithText("我").performClick()
        rule.onNodeWithText(app.getString(R.string.setting_page_prompt_injections)).performClick()
        rule.onNodeWithText(app.getString(R.string.prompt_injections_page_lorebooks)).performClick()

        // A plain text file cannot be read as a LorebookExport, so a failure text appears and the
        // lorebooks list stays empty.
        val notes = File(app.filesDir, "notes.txt").apply { writeText("Tide tables for the week") }
        importFile(notes)
        waitForText("Import failed", substring = true)
        assertEquals(emptyList<Lorebook>(), store.settingsFlow.value.lorebooks)
        // The toast lies over the top bar until it leaves.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Import failed", substring = true)).fetchSemanticsNodes().isEmpty() }

        val book = Lorebook(
            name = "Harbour lore",
            description = "Who keeps the lights",
            entries = listOf(LorebookEntry(name = "Anchor", prompt = "Old Tom keeps the lighthouse"), LorebookEntry(name = "Beacon")),
        )
        // Encoded with the same jsonInstant, wrapped in LorebookExport as the import expects.
        val export = File(app.filesDir, "harbour.json").apply { writeText(jsonInstant.encodeToString(LorebookExport(lorebook = book))) }
        importFile(export)
        waitForText(app.getString(R.string.lorebook_import_success))
        // The single stored lorebook must equal the encoded book under equals.
        assertEquals(book, settingsWhere { it.lorebooks.isNotEmpty() }.lorebooks.single())
        waitForText("Harbour lore")
        rule.onNodeWithText("Harbour lore").performClick()
        // Entries are listed with a 1-based number before the name.
        waitForText("1. Anchor")
        rule.onNodeWithText("2. Beacon").assertExists()
    }
}
