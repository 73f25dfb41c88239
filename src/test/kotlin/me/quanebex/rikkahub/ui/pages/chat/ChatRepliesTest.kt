package me.quanebex.rikkahub.ui.pages.chat

import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.PlaybackUnboundApp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.RouteActivity
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.endApp
import me.quanebex.rikkahub.launchRoute
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import me.quanebex.rikkahub.data.backgroundtask.RadioAudioTaskProgress
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.print.PrintTaskManager
import me.quanebex.rikkahub.data.print.PrintTaskStatus
import me.quanebex.rikkahub.data.print.PrinterDeviceConfig
import me.quanebex.rikkahub.data.radio.RadioAudioFileStore
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.data.radio.wrapPcmInWav
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayer
import me.quanebex.rikkahub.ui.pages.koinGet
import me.quanebex.rikkahub.useLlmStandIn
import me.quanebex.stubs.OpenAIStandIn
import me.quanebex.stubs.TtsStubServer
import me.quanebex.tts.provider.TTSProviderSetting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** An assistant's replies in the chat that RouteActivity opens: task cards, voice messages, Messenger-mode voice sentences. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlaybackUnboundApp::class, qualifiers = "h2000dp")
class ChatRepliesTest {
    /**
     * Empty rule because the activity is launched by an ActivityScenario in start, not by the
     * rule; Compose effects run on a StandardTestDispatcher.
     */
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = OpenAIStandIn(models = listOf("chat-model"))
    private val tts = TtsStubServer()
    /**
     * Stays null until start runs, so tearDown may receive null when a test fails before
     * launching.
     */
    private var scenario: ActivityScenario<RouteActivity>? = null

    @After
    fun tearDown() = endApp(scenario, standIn, tts)

    /**
     * Polls until at least one node matches; with substring true a node whose text only contains
     * the text also counts, and the rule throws once the timeout passes.
     */
    private fun waitForText(text: String, substring: Boolean = false, timeout: Long = 15_000) =
        rule.waitUntil(timeout) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** The main assistant on the stand-in with [localTools], changed by [change]. */
    private fun assistant(localTools: List<LocalToolOption> = emptyList(), change: (Assistant) -> Assistant = { it }): Assistant {
        val assistant = change(useLlmStandIn(standIn, localTools))
        val store = koinGet<SettingsStore>()
        runBlocking {
            // Replaces the assistant with the same id; if that id is not yet in the list, the list
            // is left unchanged.
            store.update { s -> s.copy(assistants = s.assistants.map { if (it.id == assistant.id) assistant else it }) }
            // Blocks until the stored settings hold this exact assistant value, so the chat opened
            // afterwards reads the changed copy.
            store.settingsFlow.first { s -> assistant in s.assistants }
        }
        return assistant
    }

    /** Gives the app the TTS stand-in as a voice and returns its id. */
    private fun ttsVoice(): Uuid {
        val voice = TTSProviderSetting.OpenAI(baseUrl = tts.baseUrl)
        val store = koinGet<SettingsStore>()
        runBlocking {
            // Appends rather than replaces, so each call adds one more provider with its own id.
            store.update { it.copy(ttsProviders = it.ttsProviders + voice) }
            // Waits until that provider is visible in the emitted settings before its id is used.
            store.settingsFlow.first { s -> s.ttsProviders.any { it.id == voice.id } }
        }
        return voice.id
    }

    private fun start(intent: Intent = Intent(app, RouteActivity::class.java)) {
        // Kept in scenario so tearDown can close the activity.
        scenario = rule.launchRoute(intent)
    }

    /** Opens [assistant]'s chat from the home page. */
    private fun openChat(assistant: Assistant) {
        start()
        rule.onNodeWithText(assistant.name).performClick()
        // The input placeholder appearing is the sign that the chat screen has loaded.
        waitForText(app.getString(R.string.chat_input_placeholder))
    }

    private fun send(message: String) {
        // onNode needs exactly one editable node, so the chat input must be the only field with a
        // set-text action.
        rule.onNode(hasSetTextAction()).performTextInput(message)
        rule.onNodeWithContentDescription("Send").performClick()
    }

    /**
     * Maps title to status; associate keeps the last task when two tasks share a title.
     */
    private fun printStatuses() = koinGet<PrintTaskManager>().tasks.value.associate { it.record.title to it.record.status }

    @Test
    fun aPrintContentReplyShowsThePrintCardWhoseButtonsConfirmOrCancelTheTask() {
        val assistant = assistant(listOf(LocalToolOption.PrintContent))
        // Stores a printer before the chat opens, so the print card has a device to target; no
        // printer answers in the test.
        runBlocking { koinGet<SettingsStore>().update { it.copy(printerConfig = PrinterDeviceConfig(address = "00:11:22:33:44:55", name = "PD01")) } }
        openChat(assistant)
        // In the Kotlin literal "\\n" becomes a JSON newline escape, so the content holds two
        // lines.
        send("print_content {\"title\":\"Shopping list\",\"content\":\"- milk\\n- eggs\"}")
        waitForText("Shopping list")
        waitForText("Awaiting confirmation")
        rule.onNodeWithText("Cancel").performClick()
        waitForText("Cancelled")
        assertEquals(PrintTaskStatus.CANCELLED, printStatuses()["Shopping list"])

        // A second title keeps this task apart from the cancelled one in printStatuses and in the
        // single lookup.
        send("print_content {\"title\":\"Hardware list\",\"content\":\"- nails\"}")
        waitForText("Hardware list")
        waitForText("Awaiting confirmation")
        rule.onNodeWithText("Print").performClick()
        // No printer answers here: the task fails and the card tells why.
        waitForText("Failed", timeout = 30_000)
        val failed = koinGet<PrintTaskManager>().tasks.value.single { it.record.title == "Hardware list" }.record
        assertEquals(PrintTaskStatus.FAILED, failed.status)
        // The card must show the recorded error text; errorMessage is asserted non-null by the
        // `!!`.
        waitForText(failed.errorMessage!!)
    }

    @Test
    fun aRadioAudioGenerationStartedFromTheChatShowsTheBackgroundTaskCardUntilItIsDone() {
        // Must run before the tool enqueues work: the synchronous executor runs a worker inside
        // the call that releases it, and KoinWorkerFactory builds workers from Koin.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(KoinWorkerFactory()).build(),
        )
        val voice = ttsVoice()
        val assistant = assistant(listOf(LocalToolOption.RadioStation)) { it.copy(voiceProviderId = voice) }
        val radio = koinGet<RadioService>()
        val episode = runBlocking {
            // The channel and episode exist before the chat opens, so the tool call can refer to a
            // real episode id.
            val channel = radio.createChannel("Night talk", "", "", creatorId = assistant.id.toString())
            radio.saveEpisode(channel.id, "First light", "The harbour at dawn. The boats come in.", assistant.id.toString(), null)
        }
        openChat(assistant)
        send("call_radio_tool {\"tool_name\":\"generate_episode_audio\",\"arguments\":{\"episode_id\":\"${episode.id}\",\"completion_policy\":\"notify_user\"}}")
        waitForText("The tool answered:", substring = true)
        waitForText("First light")
        // The card's first status text, shown while the work waits on its constraints.
        waitForText("排队中")
        val toolResult = standIn.requests.last()["messages"]!!.jsonArray.last().jsonObject["content"]!!.jsonPrimitive.content
        val taskId = Json.parseToJsonElement(toolResult).jsonObject["task_id"]!!.jsonPrimitive.content

        // The device reads the audio back before it is committed: its extractor (a Robolectric shadow)
        // knows the file, named after the audio id the task's progress keeps for a resumed run.
        val audioId = Uuid.random().toString()
        // Written straight into the task row before the worker runs, so the worker resumes with
        // the audio id chosen here.
        koinGet<AppDatabase>().openHelper.writableDatabase.execSQL(
            "UPDATE background_tasks SET progress_json = ? WHERE id = ?",
            arrayOf(jsonInstant.encodeToString(RadioAudioTaskProgress.serializer(), RadioAudioTaskProgress(audioId = audioId)), taskId),
        )
        val m4a = koinGet<RadioAudioFileStore>().outputFile(audioId)
        // Both the output file and a sibling .wav with the same id are registered, so the
        // extractor finds whichever file is read.
        for (file in listOf(m4a, File(m4a.parentFile, "$audioId.wav"))) {
            // Each file gets one raw mono audio track at 24 kHz and no sample bytes.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), MediaFormat.createAudioFormat("audio/raw", 24_000, 1), ByteArray(0))
        }
        // The unique work name is built from the task id; single fails unless exactly one work
        // entry exists.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("background_task_$taskId").get().single()
        // Meeting the constraints releases the queued work, which then runs at once on the
        // synchronous executor.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        // The final status text; the longer timeout covers the worker's run.
        waitForText("已完成", timeout = 30_000)
    }

    @Test
    fun aVoiceMessageBubbleTappedPlaysTheRecording() {
        val assistant = assistant()
        val recording = File(app.filesDir, "voice_messages").apply { mkdirs() }.let { File(it, "hello.wav") }
        // A real WAV file holding the stub's tone is written, so the bubble points at a file that
        // exists.
        recording.writeBytes(wrapPcmInWav(TtsStubServer.tone("hello there"), TtsStubServer.SAMPLE_RATE))
        val uri = Uri.fromFile(recording)
        // Tells the shadow player this source lasts 660 ms and prepares with no delay, matching
        // the message's durationMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(660, 0))
        val id = Uuid.random()
        // A user message whose only part is audio, with duration and transcription in its
        // metadata.
        val voiceMessage = UIMessage(
            role = me.quanebex.ai.core.MessageRole.USER,
            parts = listOf(UIMessagePart.Audio(uri.toString(), buildJsonObject { put("durationMs", 660); put("transcription", "hello there") })),
        )
        runBlocking {
            // Stored before launch, with one node, so the conversation already exists when the
            // activity opens it.
            koinGet<ConversationRepository>().upsertConversation(
                Conversation(id = id, assistantId = assistant.id, messageNodes = listOf(MessageNode(messages = listOf(voiceMessage), conversationId = id))),
            )
        }
        // The conversationId extra opens this conversation directly instead of going through the
        // home page.
        start(Intent(app, RouteActivity::class.java).putExtra("conversationId", id.toString()))
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Play").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Play").performClick()
        val player = koinGet<VoiceMessagePlayer>()
        // Both must hold: the player's current key is this file's uri and its playback reports
        // playing.
        rule.waitUntil(5_000) { player.currentKey.value == uri.toString() && player.playback.value?.isPlaying == true }
        // While playing, the bubble's button changes from Play to Pause.
        rule.onNodeWithContentDescription("Pause").assertExists()
    }

    @Test
    fun aMarkedSentenceOfAMessengerModeReplyIsAVoiceMessageInTheAssistantsVoice() {
        val voice = ttsVoice()
        // Messenger mode plus a voice provider makes the assistant voice the marked sentences of
        // its reply.
        val assistant = assistant { it.copy(voiceProviderId = voice, uiSettings = it.uiSettings.copy(wechatMode = true)) }
        openChat(assistant)
        send("(语音消息)the boats are in~")
        rule.waitUntil(20_000) { rule.onAllNodesWithContentDescription("Play").fetchSemanticsNodes().isNotEmpty() }
        // single asserts the chat created exactly one conversation.
        val conversation = runBlocking { koinGet<ConversationRepository>().getAllConversationsAnyMode().first().single() }
        val audio = conversation.currentMessages.flatMap { it.parts }.filterIsInstance<UIMessagePart.Audio>()
            .single { (it.metadata!!["transcription"] as JsonPrimitive).content == "the boats are in~" }
        val sound = File(Uri.parse(audio.url).path!!).readBytes()
        // Skips the 44-byte canonical WAV header so only the PCM samples are compared with the
        // stub's tone for that sentence.
        assertTrue(sound.copyOfRange(44, sound.size).contentEquals(TtsStubServer.tone("the boats are in~")))
        // The marker prefix must not be shown as text once the sentence became a voice message.
        rule.onNodeWithText("(语音消息)", substring = true).assertDoesNotExist()
    }
}
