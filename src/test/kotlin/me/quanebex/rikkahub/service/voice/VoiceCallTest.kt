/*
 * Drives VoiceCallManager through whole calls under Robolectric, with local servers standing in
 * for the chat model, speech synthesis and speech recognition. The first test feeds a sine tone
 * through ShadowAudioRecord, a pass-through AAC encoder and a proximity sensor. It then follows
 * one turn from the heard utterance to the played reply, checks the transcript, hangs up, and
 * checks the saved call record, its recording file and the wake lock. The second makes every
 * microphone read fail and expects the manager's error message. The third presses the wake-word
 * page's Trigger button and expects RouteActivity to open on a new conversation with the chosen
 * assistant. TTS playback and the call's later state changes need the paused main looper to be
 * pumped, which `waitFor` does.
 */
package me.quanebex.rikkahub.service.voice

import android.app.Application
import org.robolectric.annotation.Config
import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioRecord
import android.media.MediaFormat
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.rememberNavController
import androidx.media3.common.AudioAttributes
import androidx.room.Room
import java.time.Duration
import java.util.Collections
import kotlin.math.sin
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.asr.provider.ASRManager
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.RouteActivity
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.core.data.repository.ProfileHistoryRepository
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.data.ai.rag.RerankServiceImpl
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.di.viewModelModuleSetting
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.TemporaryChatSessionRegistry
import me.quanebex.rikkahub.ui.components.chat.CallStatus
import me.quanebex.rikkahub.ui.components.chat.CallTranscriptEntry
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.CustomTtsStateImpl
import me.quanebex.rikkahub.ui.pages.setting.SettingWakeWordPage
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import me.quanebex.stubs.AsrStubServer
import me.quanebex.stubs.OpenAIStandIn
import me.quanebex.stubs.TtsStubServer
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.model.PlaybackStatus
import me.quanebex.tts.provider.TTSManager
import me.quanebex.tts.provider.TTSProviderSetting
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceCallTest {
    /**
     * The compose rule supplies the activity only the wake-word page test renders into.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context = RuntimeEnvironment.getApplication()
    private val scope = AppScope()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val llm = OpenAIStandIn(models = listOf("chat-model"))
    private val tts = TtsStubServer()
    private val asr = AsrStubServer()
    private val store = SettingsStore(context, scope)
    private val providers = ProviderManager(OkHttpClient())
    private val conversations = ConversationRepository(
        context, db, db.conversationDao(), db.chatMessageDao(), db.chatSegmentDao(), db.chatEpisodeDao(),
        db.callRecordDao(), db.dailyActivityDao(), jsonInstant,
    )
    private val chatService = ChatService(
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
    /**
     * The same controller is passed to the manager and to CustomTtsStateImpl, so the playback
     * state the test collects reflects the call's speech.
     */
    private val ttsController = TtsController(context, TTSManager(context), AudioAttributes.DEFAULT)
    private val callRecords = CallRecordRepository(db.callRecordDao())
    /**
     * The manager talks to the model through `chatService`, speaks through `ttsController`, and
     * saves calls through `callRecords`; the assertions below read each of these back.
     */
    private val manager = VoiceCallManager(
        context, chatService, ttsController, ASRManager(), store, CustomTtsStateImpl(ttsController, store), callRecords,
    )

    @After
    fun tearDown() = runBlocking {
        // All three servers are closed before the scope is cancelled and the database closed.
        listOf(llm, tts, asr).forEach { it.close() }
        scope.coroutineContext[Job]!!.cancelAndJoin()
        db.close()
    }

    /** Lets the main thread (TTS playback) run until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        // The 20 s deadline is wall-clock time, so a stuck call fails with "timed out" instead of
        // hanging the suite.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Robolectric's main looper is paused, so `idleFor` advances its clock by 50 ms and
            // runs what has come due, while the sleep gives network and audio threads real time to
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun callHearsTheUserAnswersAloudAndEndsWithASavedRecord() {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The microphone hears 1.5 s of speech-loud sound, then silence.
        var fed = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // The first 24,000 samples are a sine of amplitude 12,000, well above silence;
                // 24,000 samples is the 1.5 s in the comment above, which puts the rate at 16,000
                // per second. Every later sample is 0, and each read fills the whole request, so
                // the microphone never runs dry.
                for (i in 0 until size) data[offset + i] = if (fed++ < 24_000) (sin(fed * 0.2) * 12_000).toInt().toShort() else 0
                return size
            }
        })
        // The device's AAC encoder passes the samples through; the proximity sensor is there to be read.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(3200, 3200) { input, output -> output.put(input) })
        val sensorManager = context.getSystemService(SensorManager::class.java)
        val proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)
        // Registers a proximity sensor with the shadow SensorManager so the manager has one to
        // listen to during the call.
        shadowOf(sensorManager).addSensor(proximity)

        val model = Model(modelId = "chat-model")
        val voice = TTSProviderSetting.OpenAI(baseUrl = tts.baseUrl)
        // `voiceProviderId` ties the assistant to the TTS setting served by `tts`, and
        // `chatModelId` ties it to `llm`'s model.
        val assistant = Assistant(name = "Mia", chatModelId = model.id, voiceProviderId = voice.id)
        val online = ASRProviderSetting.OnlineASR(apiKey = "k", baseUrl = asr.baseUrl)
        val conversationId = Uuid.random()
        runBlocking {
            withTimeout(10_000) {
                store.update {
                    it.copy(
                        providers = listOf(ProviderSetting.OpenAI(baseUrl = llm.baseUrl, models = listOf(model))),
                        assistants = it.assistants + assistant,
                        ttsProviders = it.ttsProviders + voice,
                        asrProviders = it.asrProviders + online,
                        selectedASRProviderId = online.id,
                    )
                }
                // Waits for the loaded settings to show the selected ASR provider, which the
                // call's listening turn uses.
                store.settingsFlow.first { !it.init && it.selectedASRProviderId == online.id }
            }
            chatService.initializeConversation(conversationId, assistant.id, newConversation = true)
        }
        // Both lists are appended to by collectors running on `scope` while the test thread reads
        // them, hence the synchronized wrappers.
        val statuses = Collections.synchronizedList(mutableListOf<CallStatus>())
        val playback = Collections.synchronizedList(mutableListOf<PlaybackStatus>())
        // The collectors start before `startCall` so they see the call's first statuses.
        scope.launch { manager.callStatus.collect { statuses += it } }
        scope.launch { ttsController.playbackState.collect { playback += it.status } }

        runBlocking { manager.startCall(conversationId) }
        // While a call is active, a second one cannot start.
        assertFalse(manager.canStartCall())
        assertEquals("Mia", manager.getActiveCallAssistantName())
        // A proximity reading of 0 means something is at the sensor; the next line checks that a
        // wake lock is then held.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(floatArrayOf(0f)).build())
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        // The utterance (1.5 s of sound and the 0.8 s of quiet that ends it) goes through ASR to the
        // assistant, whose reply is synthesized and played.
        waitFor { PlaybackStatus.Playing in playback }
        val messages = chatService.getConversationFlow(conversationId).value.currentMessages
        assertEquals(listOf(MessageRole.USER, MessageRole.ASSISTANT), messages.map { it.role })
        // The text the ASR server returns becomes the user message verbatim, and the model's reply
        // is that text echoed after "You said: ".
        assertEquals("two seconds of loud sound", messages[0].toContentText())
        assertEquals("You said: two seconds of loud sound", messages[1].toContentText())
        val turn = listOf(CallStatus.LISTENING, CallStatus.THINKING, CallStatus.SPEAKING)
        // Only the three turn statuses are kept, and `distinct()` collapses repeats, so this
        // checks that they happened in exactly this order.
        assertEquals(turn, statuses.filter { it in turn }.distinct())
        // The transcript mirrors the conversation's messages, one role and text entry per message.
        assertEquals(
            messages.map { CallTranscriptEntry(it.role, it.toContentText()) },
            runBlocking { manager.callTranscript().first() },
        )

        manager.hangup()
        waitFor { manager.callStatus.value == CallStatus.DISCONNECTED }
        // `single()` requires exactly one record for the conversation.
        val record = runBlocking { callRecords.getByConversationOnce(conversationId.toString()) }.single()
        assertEquals("ENDED", record.status)
        assertEquals("hangup", record.endReason)
        assertEquals(assistant.id.toString(), record.assistantId)
        assertTrue(record.durationMs > 0)
        // What the microphone heard went into the recording the record points to.
        assertEquals("call_recordings/${record.id}.m4a", record.audio)
        assertTrue(CallRecorder.fileFor(context, record.audio!!).length() > 0)
        // Hanging up releases the wake lock and frees the manager for another call.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertTrue(manager.canStartCall())
    }

    @Test
    fun aMicrophoneThatFailsEveryReadEndsTheListeningTurnWithAnError() {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Another app holds the microphone, so every read returns an error code.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Every read returns `AudioRecord.ERROR_INVALID_OPERATION` and never any samples.
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean) =
                AudioRecord.ERROR_INVALID_OPERATION
        })
        // No chat model is configured, because this call never gets past listening.
        val assistant = Assistant(name = "Mia")
        val online = ASRProviderSetting.OnlineASR(apiKey = "k", baseUrl = asr.baseUrl)
        val conversationId = Uuid.random()
        runBlocking {
            store.update { it.copy(assistants = it.assistants + assistant, asrProviders = it.asrProviders + online, selectedASRProviderId = online.id) }
            withTimeout(10_000) { store.settingsFlow.first { !it.init && it.selectedASRProviderId == online.id } }
            chatService.initializeConversation(conversationId, assistant.id, newConversation = true)
        }
        // UNDISPATCHED runs the coroutine up to its first suspension right away, so `callError` is
        // already being collected when `startCall` runs and the error cannot be emitted unseen.
        val error = scope.async(start = CoroutineStart.UNDISPATCHED) { manager.callError.first() }
        runBlocking { manager.startCall(conversationId) }
        // The expected value is the manager's Chinese "microphone unavailable" message.
        assertEquals("麦克风不可用", runBlocking { withTimeout(10_000) { error.await() } })
        // Disconnected comes after the call's record is written, before the database closes.
        manager.hangup()
        waitFor { manager.callStatus.value == CallStatus.DISCONNECTED }
    }

    @Test
    fun wakeWordPageTestCallOpensTheAppOnANewConversationWithTheChosenAssistant() {
        val assistant = Assistant(name = "Mia")
        runBlocking {
            // `wakeWordAssistantId` is the assistant the page's test call should use.
            store.update { it.copy(assistants = it.assistants + assistant, wakeWordAssistantId = assistant.id) }
            withTimeout(10_000) { store.settingsFlow.first { !it.init && it.wakeWordAssistantId == assistant.id } }
        }
        // The singles are what the page and the view models in `viewModelModuleSetting` resolve;
        // `manager` and `chatService` are the test's own instances, so their state can be asserted
        // afterwards.
        startKoin {
            modules(
                module {
                    single { store }
                    single { scope }
                    single { chatService }
                    single { manager }
                    single { WakeWordModelManager(context, store) }
                    single { ProfileHistoryRepository(db.profileHistoryDao()) }
                },
                viewModelModuleSetting,
            )
        }
        // This class's `tearDown` does not stop Koin, so the `finally` does it even when an
        // assertion fails.
        try {
            rule.setContent {
                RikkahubTheme(darkTheme = false) {
                    // The page reads a nav controller and a toaster from these composition locals.
                    CompositionLocalProvider(LocalNavController provides rememberNavController(), LocalToaster provides AppToasterState()) {
                        SettingWakeWordPage()
                    }
                }
            }
            // Scrolls the page's scrollable container until the Trigger button is in view, so the
            // click reaches it.
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Trigger"))
            rule.onNodeWithText("Trigger").performClick()
            // Waits until the trigger has asked for an activity to start.
            waitFor { shadowOf(context).peekNextStartedActivity() != null }
            assertEquals("Mia", manager.getActiveCallAssistantName())
            val intent = shadowOf(context).nextStartedActivity
            assertEquals(RouteActivity::class.java.name, intent.component!!.className)
            // The intent carries the new conversation's id as a string extra; the service's flow
            // for that id must belong to the wake-word assistant.
            val conversationId = Uuid.parse(intent.getStringExtra("conversationId")!!)
            assertEquals(assistant.id, chatService.getConversationFlow(conversationId).value.assistantId)
            manager.hangup()
            // Waits until the call is fully down before `stopKoin` runs in the `finally`.
            waitFor { manager.canStartCall() }
        } finally {
            stopKoin()
        }
    }
}
