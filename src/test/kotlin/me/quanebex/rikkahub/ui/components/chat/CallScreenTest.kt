/*
 * Robolectric tests that launch RouteActivity through launchRoute and drive the voice call screen
 * end to end. The main assistant talks to the OpenAIStandIn for replies, the TtsStubServer for
 * speech and the AsrStubServer for recognition, while the shadowed AudioRecord feeds it tone or
 * silence. The tests cover three paths: redialing from a record in a chat, an incoming call raised
 * by the call_control tool and then answered or declined, and minimizing a call by dragging.
 * Within a test, microphone and voiceAssistant must run before the activity starts. The tests
 * observe VoiceCallManager from Koin, and tearDown hangs up any live call before endApp closes the
 * app and the servers.
 */
package me.quanebex.rikkahub.ui.components.chat

import android.Manifest
import android.content.Intent
import android.media.MediaFormat
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import kotlin.math.sin
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.ai.ui.UIMessage
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.rikkahub.PlaybackUnboundApp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.RouteActivity
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.ai.tools.CallCommandHub
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.endApp
import me.quanebex.rikkahub.launchRoute
import me.quanebex.rikkahub.service.voice.VoiceCallManager
import me.quanebex.rikkahub.ui.pages.koinGet
import me.quanebex.rikkahub.useLlmStandIn
import me.quanebex.stubs.AsrStubServer
import me.quanebex.stubs.OpenAIStandIn
import me.quanebex.stubs.TtsStubServer
import me.quanebex.tts.provider.TTSProviderSetting
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec

/** The call screen as RouteActivity draws it over the app's pages, with the LLM, ASR and TTS stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlaybackUnboundApp::class, qualifiers = "h800dp")
class CallScreenTest {
    /**
     * The empty rule hosts no activity of its own, since launchRoute starts RouteActivity.
     * Composition effects run on a StandardTestDispatcher.
     */
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    private val app = RuntimeEnvironment.getApplication()
    private val llm = OpenAIStandIn(models = listOf("chat-model"))
    private val tts = TtsStubServer()
    private val asr = AsrStubServer()
    private var scenario: ActivityScenario<RouteActivity>? = null
    /**
     * The manager is looked up in Koin on every access rather than kept in a field.
     */
    private val calls get() = koinGet<VoiceCallManager>()

    @After
    fun tearDown() {
        // The try/finally makes sure endApp runs even when the wait for a clean hangup times out.
        try {
            if (calls.isActive.value) {
                calls.hangup()
                // Disconnected comes after the call's record is written, before the database closes.
                rule.waitUntil(5_000) { calls.canStartCall() && calls.callStatus.value == CallStatus.DISCONNECTED }
            }
        } finally {
            // endApp receives the scenario, which stays null if the test never called start.
            endApp(scenario, llm, tts, asr)
        }
    }

    /** The main assistant on the LLM stand-in, speaking through the TTS stand-in, the user heard through the ASR stand-in. */
    private fun voiceAssistant(localTools: List<LocalToolOption> = emptyList()): Assistant {
        // useLlmStandIn points the assistant at the llm server and gives it the chosen local
        // tools. The rest of this method layers the voice settings on top.
        val assistant = useLlmStandIn(llm, localTools)
        val voice = TTSProviderSetting.OpenAI(baseUrl = tts.baseUrl)
        // The online ASR provider points at the AsrStubServer's base URL.
        val online = ASRProviderSetting.OnlineASR(apiKey = "k", baseUrl = asr.baseUrl)
        val store = koinGet<SettingsStore>()
        runBlocking {
            // Only the matching assistant gets the TTS voice. The new providers are appended and
            // the ASR one is selected, so a call made through this assistant speaks and listens
            // through the servers.
            store.update {
                it.copy(
                    assistants = it.assistants.map { a -> if (a.id == assistant.id) a.copy(voiceProviderId = voice.id) else a },
                    ttsProviders = it.ttsProviders + voice,
                    asrProviders = it.asrProviders + online,
                    selectedASRProviderId = online.id,
                )
            }
            // The wait blocks, for up to 10 seconds, until settingsFlow emits the new ASR
            // selection. This ensures the activity started afterwards reads the updated settings.
            withTimeout(10_000) { store.settingsFlow.first { it.selectedASRProviderId == online.id } }
        }
        return assistant
    }

    /** The microphone hears [speechSamples] of a loud tone, then silence, at about real pace. */
    private fun microphone(speechSamples: Int) {
        // The call needs the record permission granted, or the microphone is not opened.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The shadow AAC encoder copies each input buffer to its output unchanged, using 3200 as
        // both buffer sizes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(3200, 3200) { input, output -> output.put(input) })
        // The counter is shared across reads, so the tone continues from one read to the next
        // until speechSamples have been delivered in total.
        var fed = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // The read sleeps size / 16 ms, which paces the source at 16 samples per
                // millisecond. At that rate, 24,000 samples of tone last about 1.5 seconds.
                Thread.sleep(size / 16L)
                // The tone is a sine wave at amplitude 12,000. Once fed passes speechSamples every
                // sample is 0, and with speechSamples = 0 the microphone is silent from the start.
                for (i in 0 until size) data[offset + i] = if (fed++ < speechSamples) (sin(fed * 0.2) * 12_000).toInt().toShort() else 0
                return size
            }
        })
    }

    private fun start(intent: Intent = Intent(app, RouteActivity::class.java)) {
        // The scenario is stored so tearDown and the tests can reach the activity.
        scenario = rule.launchRoute(intent)
    }

    /**
     * Every wait in these tests allows up to 20 seconds, on the compose rule's clock.
     */
    private fun waitFor(done: () -> Boolean) = rule.waitUntil(20_000) { done() }

    /**
     * This returns false instead of throwing when no node matches, so it can serve inside waits
     * and boolean checks. With substring set, it matches text that contains the given string.
     */
    private fun shows(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    /** Opens a chat of [assistant] that holds an earlier call and redials from its record. */
    private fun redial(assistant: Assistant) {
        // The seeded conversation holds a single user message, and the call record is tied to it
        // by conversationId.
        val conversationId = Uuid.random()
        runBlocking {
            koinGet<ConversationRepository>().upsertConversation(
                Conversation(
                    id = conversationId,
                    assistantId = assistant.id,
                    messageNodes = listOf(MessageNode(messages = listOf(UIMessage.user("call me")), conversationId = conversationId)),
                )
            )
            // The record is an ended call with a duration of 5,000 ms, linked to the assistant and
            // conversation by their string ids.
            koinGet<CallRecordRepository>().insert(
                CallRecordEntity(
                    id = "call_1", assistantId = assistant.id.toString(), conversationId = conversationId.toString(),
                    createTime = System.currentTimeMillis(), status = "ENDED", connectedAt = 1L, durationMs = 5_000,
                )
            )
        }
        // The conversationId extra opens RouteActivity directly on the seeded chat.
        start(Intent(app, RouteActivity::class.java).putExtra("conversationId", conversationId.toString()))
        waitFor { shows("重拨") }
        rule.onNodeWithText("重拨").performClick()
        // The end-call action appearing shows that the call screen has taken over.
        waitFor { shows(app.getString(R.string.call_action_end)) }
    }

    @Test
    fun aRedialedCallShowsOnTheCallScreenUntilEndEndsItAndTheChatListsItsRecord() {
        microphone(speechSamples = 24_000)
        redial(voiceAssistant())
        // Any of the four statuses is accepted, because the call may already have moved past
        // connecting by the time this check runs.
        val statuses = listOf(R.string.call_status_connecting, R.string.call_status_listening, R.string.call_status_thinking, R.string.call_status_speaking)
        assertTrue(shows("Mia") && statuses.any { shows(app.getString(it)) })
        // The user is heard and answered; both lines come into the transcript.
        waitFor { shows("You said: two seconds of loud sound") }
        assertTrue(shows("two seconds of loud sound"))

        // Tapping end should first bring the status to DISCONNECTED and then remove the call
        // screen.
        rule.onNodeWithText(app.getString(R.string.call_action_end)).performClick()
        waitFor { calls.callStatus.value == CallStatus.DISCONNECTED && !shows(app.getString(R.string.call_action_end)) }
        // The redial opened the app on the call's new conversation, which lists the call.
        scenario!!.onActivity {
            // The intent the activity started is taken from its shadow and handed back to the same
            // activity as a new intent. This lets the app follow it to the call's new
            // conversation.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, shadowOf(it).nextStartedActivity)
        }
        // The substring match is used because the record's text holds more than this label.
        waitFor { shows("通话时长", substring = true) }
    }

    /** What the tool answered, each time, as the next request gives it to the model. */
    private fun toolResults(): List<String> = llm.requests.mapNotNull { it["messages"]?.jsonArray?.last()?.jsonObject }
        .filter { it["role"]?.jsonPrimitive?.content == "tool" }.map { it.getValue("content").jsonPrimitive.content }

    /**
     * Sends a message that makes the stand-in call call_control, waits for the incoming screen,
     * taps [answer] on it and gives back what the tool answered. The managers of earlier tests' apps
     * in this process rang too; the dismissal afterwards stops them, as it would any other screen of
     * the call.
     */
    private fun assistantCalls(answer: Int): String {
        // The count taken before sending lets the wait below detect this call's result, separate
        // from earlier ones.
        val before = toolResults().size
        // The reply before has ended: the input sends again.
        waitFor { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
        // This text goes into the chat input as the message the model receives.
        rule.onNode(hasSetTextAction()).performTextInput("call_control {\"action\":\"call\"}")
        rule.onNodeWithContentDescription("Send").performClick()
        // The incoming screen counts as shown only once both the accept and the decline actions
        // are visible.
        waitFor { shows(app.getString(R.string.call_action_accept)) && shows(app.getString(R.string.call_action_decline)) }
        // The callId is read while the incoming call is still set. The !! throws if the manager
        // holds none.
        val callId = calls.incomingCall.value!!.callId
        rule.onNodeWithText(app.getString(answer)).performClick()
        // The tool's answer reaches the model in the next request, so a new tool result means the
        // tap has been reported.
        waitFor { toolResults().size > before }
        CallCommandHub.dismissIncomingUi(callId)
        // The last tool result is this call's result.
        return toolResults().last()
    }

    @Test
    fun theAssistantsCallIsAnsweredOrDeclinedOnTheIncomingScreen() {
        // Silence only: the call listens but never hears speech.
        microphone(speechSamples = 0)
        val assistant = voiceAssistant(listOf(LocalToolOption.CallControl))
        start()
        // Opening the assistant from the start page leads to its chat, whose input placeholder the
        // next wait looks for.
        rule.onNodeWithText(assistant.name).performClick()
        waitFor { shows(app.getString(R.string.chat_input_placeholder)) }

        val accepted = assistantCalls(R.string.call_action_accept)
        // The result is passed as the assertion message, so a failure prints what the tool
        // answered.
        assertTrue(accepted, "\"status\":\"CONNECTED\"" in accepted)
        waitFor { calls.isActive.value && shows(app.getString(R.string.call_action_end)) }
        rule.onNodeWithText(app.getString(R.string.call_action_end)).performClick()
        // Ending the call must clear both the active flag and the end action before the next
        // incoming call.
        waitFor { !calls.isActive.value && !shows(app.getString(R.string.call_action_end)) }

        val declined = assistantCalls(R.string.call_action_decline)
        assertTrue(declined, "\"status\":\"REJECTED\"" in declined)
        // Declining must not leave a call active.
        assertFalse(calls.isActive.value)
        // The declined call is drawn as hung up, on the assistant's (left) side of the chat.
        waitFor { shows("已挂断") }
        // The card's bounds are taken in root coordinates so they can be compared with the
        // window's width.
        val card = rule.onNodeWithText("已挂断").fetchSemanticsNode().boundsInRoot
        var width = 0
        scenario!!.onActivity { width = it.window.decorView.width }
        // The card's left edge must lie in the left third: for a 480 px wide window, left must be
        // under 160.
        assertTrue("$card in $width", card.left < width / 3)
    }

    @Test
    fun aCallMinimizedByADragLeftGoesOnBehindTheBarThatBringsItBack() {
        microphone(speechSamples = 0)
        // Silence keeps the call in the listening state for the drag.
        redial(voiceAssistant())
        val listening = app.getString(R.string.call_status_listening)
        waitFor { shows(listening) }
        rule.onNodeWithText(listening).performTouchInput {
            // The drag runs 200 dp leftward, from 100 dp right of the status text's center to 100
            // dp left of it.
            swipe(Offset(centerX + 100.dp.toPx(), centerY), Offset(centerX - 100.dp.toPx(), centerY))
        }
        waitFor { !shows(app.getString(R.string.call_action_end)) }
        // The call stays active while the full screen is gone.
        assertTrue(calls.isActive.value)
        // The listening text still shows, now on the bar, and tapping it brings the call screen
        // back.
        rule.onNodeWithText(listening).performClick()
        waitFor { shows(app.getString(R.string.call_action_end)) }
        assertTrue(calls.isActive.value)
    }
}
