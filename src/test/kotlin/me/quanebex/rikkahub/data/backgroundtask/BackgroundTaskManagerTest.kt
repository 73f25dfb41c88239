/*
 * Drives one radio audio generation task end to end against local stub servers for the chat model
 * and for speech. The settings point the app's provider and voice at the stubs, a radio episode
 * and a conversation are created, and the task is created through the Koin-built manager. The test
 * then seeds the task's stored progress with a chosen audio id and registers extractor tracks for
 * the files that id names. It releases the WorkManager constraint so the worker runs, then polls
 * the repository until the callback completes. Last it checks the result, the committed audio, the
 * conversation's two messages and a repeated delivery.
 */
package me.quanebex.rikkahub.data.backgroundtask

import android.app.Application
import org.robolectric.annotation.Config
import android.content.ComponentName
import android.content.IntentFilter
import android.media.MediaFormat
import androidx.media3.session.MediaSessionService
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.radio.RadioAudioFileStore
import me.quanebex.rikkahub.data.radio.RadioEpisodeRules
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.di.aiModule
import me.quanebex.rikkahub.di.appModule
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.media.MediaPlaybackService
import me.quanebex.rikkahub.ui.pages.koinGet
import me.quanebex.rikkahub.ui.pages.startPageKoin
import me.quanebex.rikkahub.ui.pages.stopPageKoin
import me.quanebex.stubs.OpenAIStandIn
import me.quanebex.stubs.TtsStubServer
import me.quanebex.tts.provider.TTSProviderSetting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackgroundTaskManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val llm = OpenAIStandIn(models = listOf("chat-model"))
    private val tts = TtsStubServer()

    @Before
    fun start() {
        // The radio's playback service as the manifest declares it; it does not bind here.
        val playback = ComponentName(context, MediaPlaybackService::class.java)
        shadowOf(context.packageManager).addServiceIfNotPresent(playback)
        shadowOf(context.packageManager).addIntentFilterForService(playback, IntentFilter(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(context).declareComponentUnbindable(playback)
        // With a synchronous executor, work runs on the calling thread once its constraints are
        // met, so the worker does not run before the test releases the network constraint below.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Only appModule and aiModule are loaded, and every koinGet in the test resolves from
        // them.
        startPageKoin(appModule, aiModule)
    }

    @After
    fun stop() {
        stopPageKoin()
        llm.close()
        tts.close()
    }

    @Test
    fun aBackgroundTaskIsCreatedRunAndItsCallbackDelivered() = runBlocking {
        val store = koinGet<SettingsStore>()
        val model = Model(modelId = "chat-model")
        val voice = TTSProviderSetting.OpenAI(baseUrl = tts.baseUrl)
        val assistant = Assistant(name = "Mia", chatModelId = model.id, voiceProviderId = voice.id)
        // The update and the wait share one 10 s limit. The wait returns only once the store has
        // loaded and the new assistant is current, so later lookups see the stub provider and
        // voice.
        withTimeout(10_000) {
            store.update {
                it.copy(
                    providers = listOf(ProviderSetting.OpenAI(baseUrl = llm.baseUrl, models = listOf(model))),
                    ttsProviders = it.ttsProviders + voice,
                    assistants = it.assistants + assistant,
                    assistantId = assistant.id,
                )
            }
            store.settingsFlow.first { !it.init && it.assistantId == assistant.id }
        }
        val radio = koinGet<RadioService>()
        // The channel's creator is the assistant's id in string form, the same form passed as
        // agentId to the task.
        val channel = radio.createChannel("Night talk", "", "", creatorId = assistant.id.toString())
        val episode = radio.saveEpisode(channel.id, "First light", "The harbour at dawn. The boats come in.", assistant.id.toString(), null)
        // This hash goes into the task payload and is used again to find the committed audio,
        // which ties the task to this exact episode text.
        val hash = RadioEpisodeRules.contentHash(episode.content)
        val conversationId = Uuid.random()
        val chat = koinGet<ChatService>()
        // The conversation must exist before the task runs, because its completion callback is
        // delivered into this conversation.
        chat.initializeConversation(conversationId, assistant.id, newConversation = true)

        val manager = koinGet<BackgroundTaskManager>()
        // The cast throws ClassCastException if createTask returns any outcome other than Created,
        // which fails the test right here.
        val created = manager.createTask(
            taskType = BackgroundTaskTypes.RADIO_AUDIO_GENERATION,
            refKey = BackgroundTaskTypes.refKeyForRadioAudio(episode.id),
            payloadJson = RadioAudioTaskCodec.encodePayload(RadioAudioTaskPayload(episodeId = episode.id, contentHash = hash)),
            completionPolicy = "notify_agent",
            agentId = assistant.id.toString(),
            conversationId = conversationId.toString(),
            sourceTurnId = "turn-1",
        ) as CreateTaskOutcome.Created
        // The device reads the audio back before it is committed: its extractor (a Robolectric shadow)
        // knows the file, whose name comes from the audio id the task's progress keeps for a resumed run.
        val audioId = Uuid.random().toString()
        // The progress row is rewritten after creation and before the work runs, so the worker
        // reads this audio id as a resumed run would.
        koinGet<AppDatabase>().openHelper.writableDatabase.execSQL(
            "UPDATE background_tasks SET progress_json = ? WHERE id = ?",
            arrayOf(jsonInstant.encodeToString(RadioAudioTaskProgress.serializer(), RadioAudioTaskProgress(audioId = audioId)), created.taskId),
        )
        // Without an AAC encoder here the generator keeps its .wav fallback beside the .m4a.
        val m4a = koinGet<RadioAudioFileStore>().outputFile(audioId)
        for (file in listOf(m4a, File(m4a.parentFile, "$audioId.wav"))) {
            // Each path gets a raw mono 24 000 Hz track with no samples, which is enough for the
            // shadow extractor to open either file.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), MediaFormat.createAudioFormat("audio/raw", 24_000, 1), ByteArray(0))
        }
        // The job waits for a network; given one, the worker runs the task.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("background_task_${created.taskId}").get().single()
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)

        val tasks = koinGet<BackgroundTaskRepository>()
        // Polls every 100 ms for up to 30 s. The status is checked only after the callback
        // completes, and the task's error message becomes the assertion text if the status is not
        // SUCCEEDED.
        val done = withTimeout(30_000) {
            while (tasks.getTaskById(created.taskId)!!.callbackState != "COMPLETED") delay(100)
            tasks.getTaskById(created.taskId)!!
        }
        assertEquals(done.errorMessage, "SUCCEEDED", done.status)
        // The audio is the episode's, and the callback went into the conversation and was answered.
        val result = RadioAudioTaskCodec.decodeResult(done.resultJson!!)!!
        assertEquals(audioId, result.audioId)
        // The committed audio is looked up by task id and content hash, so a hash mismatch would
        // return null and fail on the !!.
        assertEquals(audioId, radio.findCommittedAudioForTask(created.taskId, hash)!!.id)
        val messages = chat.getConversationFlow(conversationId).value.currentMessages
        assertEquals(listOf(MessageRole.USER, MessageRole.ASSISTANT), messages.map { it.role })
        // The user message is the injected callback, whose id is derived from the task id, and the
        // assistant message is the stub model's reply to it.
        assertEquals(BackgroundTaskRules.callbackMessageId(created.taskId), messages[0].id)
        // A second delivery finds the callback answered.
        assertEquals(BackgroundTaskRules.InjectedRecovery.MARK_COMPLETED, chat.resolveInjectedCallbackRecovery(done))
    }
}
