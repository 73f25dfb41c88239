/*
 * Drives the radio episode page and the call detail page under Robolectric, with data seeded
 * directly through RadioService, ConversationRepository and CallRecordRepository taken from Koin.
 * Before each test, start() registers MediaPlaybackService with the shadow package manager and
 * starts page Koin with the radio, media and call-record singletons. After each test, stop() tears
 * that Koin down. Each test writes its records first and then sets the page inside PageHost. It
 * then polls the semantics tree with waitUntil, because the pages load their data asynchronously.
 * The assertions check both what is drawn and what the repositories hold afterwards.
 */
package me.quanebex.rikkahub.ui.pages

import android.app.Application
import org.robolectric.annotation.Config
import android.content.ComponentName
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.media3.session.MediaSessionService
import kotlinx.serialization.json.Json
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.service.media.MediaPlaybackService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlin.uuid.Uuid
import kotlinx.coroutines.runBlocking
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.DEFAULT_ASSISTANT_ID
import me.quanebex.rikkahub.data.radio.RadioAudioGenerator
import me.quanebex.rikkahub.data.radio.RadioRepository
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.service.media.MediaPlaybackController
import me.quanebex.rikkahub.ui.pages.call.CallDetailPage
import me.quanebex.rikkahub.ui.pages.radio.RadioEpisodePage
import me.quanebex.tts.provider.TTSManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RadioAndCallPagesTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun start() {
        // The media session service as the app's manifest declares it, for the controller to find; it
        // does not bind here, so nothing plays in these tests.
        val app = RuntimeEnvironment.getApplication()
        val service = ComponentName(app, MediaPlaybackService::class.java)
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        // addServiceIfNotPresent keeps a repeated setup from adding a second entry. The intent
        // filter makes a query for the media session action resolve to this component.
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).declareComponentUnbindable(service)
        startPageKoin(module {
            single<Json> { jsonInstant }
            single { RadioRepository(get(), get(), get(), get()) }
            single { TTSManager(get()) }
            single { RadioAudioGenerator(get(), get()) }
            single { MediaPlaybackController(get()) }
            // Every service here is a single, so each koinGet<RadioService>() in a test returns
            // the same instance.
            single { RadioService(get(), get(), get(), get(), get<MediaPlaybackController>(), get()) }
            single { CallRecordRepository(get()) }
        })
    }

    @After
    fun stop() = stopPageKoin()

    // The radio tools save an episode this way (they are not built yet, so the test saves it).
    @Test
    fun radioEpisodeOpensOnItsPageAndItsTitleIsEdited() {
        val radio = koinGet<RadioService>()
        val episode = runBlocking {
            // The description fields of the channel are left empty. Both the channel's creatorId
            // and the episode's author are the default assistant's id, given as a string.
            val channel = radio.createChannel("Night talk", "", "", creatorId = DEFAULT_ASSISTANT_ID.toString())
            radio.saveEpisode(channel.id, "First light", "The harbour at dawn.", DEFAULT_ASSISTANT_ID.toString(), null)
        }
        rule.setContent { PageHost { RadioEpisodePage(episode.id) } }
        // The episode's body text appearing marks the page as loaded, and only then is the draft
        // notice checked. Substring matching lets the notice match inside a longer label.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("The harbour at dawn.")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("This episode is a draft", substring = true).assertExists()

        // The button described as Edit channel opens a dialog whose text field holds the title.
        // The getEpisode check below shows that the edit lands on the episode.
        rule.onNode(hasContentDescription("Edit channel")).performClick()
        // Both the field and Save are matched only inside the dialog, so the page's own text and
        // buttons are not picked up.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Second light")
        rule.onNode(hasText("Save") and hasAnyAncestor(isDialog())).performClick()
        // The first wait checks storage through getEpisode and the second checks the redrawn page.
        // A title that is shown but not saved fails, and so does one that is saved but not shown.
        rule.waitUntil(5_000) { runBlocking { radio.getEpisode(episode.id) }.title == "Second light" }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Second light")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aChannelDeletedWithItsEpisodesTakesAllOfThemAlong() {
        val radio = koinGet<RadioService>()
        val deleted = runBlocking {
            val channel = radio.createChannel("Night talk", "", "", creatorId = DEFAULT_ASSISTANT_ID.toString())
            // More episodes than the 100 one query returns.
            repeat(101) { radio.saveEpisode(channel.id, "Light $it", "The harbour at dawn.", DEFAULT_ASSISTANT_ID.toString(), null) }
            // deleteChannel returns how many episodes it removed. With deleteEpisodes = true all
            // 101 must go, so removing only one query's worth of results would leave the count at
            // 100 and fail the check below.
            radio.deleteChannel(channel.id, "user", "user", deleteEpisodes = true)
        }
        assertEquals(101, deleted)
    }

    @Test
    fun callRecordOpensOnItsDetailPageWithItsTranscript() {
        val conversationId = Uuid.random()
        runBlocking {
            val messages = listOf(
                UIMessage.user("Are you awake?"),
                UIMessage(role = MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text("Always, for you."))),
            )
            koinGet<ConversationRepository>().upsertConversation(
                Conversation(
                    id = conversationId,
                    assistantId = DEFAULT_ASSISTANT_ID,
                    messageNodes = messages.mapIndexed { i, m -> MessageNode(messages = listOf(m), conversationId = conversationId, createdAt = 1_000L * (i + 1)) },
                )
            )
            koinGet<CallRecordRepository>().insert(
                CallRecordEntity(
                    id = "call-1", assistantId = DEFAULT_ASSISTANT_ID.toString(), conversationId = conversationId.toString(),
                    createTime = 1_700_000_000_000, status = "ENDED", durationMs = 83_000,
                )
            )
        }
        rule.setContent { PageHost { CallDetailPage("call-1") } }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Always, for you.")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Are you awake?").assertExists()
        rule.onNodeWithText("1:23").assertExists()
        // The assistant names the page and speaks the second line.
        rule.onAllNodes(hasText("Assistant")).assertCountEquals(2)
        // Opening the page must neither add nor duplicate records: exactly one record, call-1,
        // remains.
        assertEquals("call-1", runBlocking { koinGet<CallRecordRepository>().getAllRecords() }.single().id)
    }
}
