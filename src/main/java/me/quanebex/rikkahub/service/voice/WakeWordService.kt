/*
 * A sticky microphone foreground service whose single listen coroutine builds a keyword spotter
 * from the model files and the settings, then loops. Each pass waits until no voice call is
 * active, opens an AudioRecord and feeds it into the spotter 100 ms at a time, trying to start a
 * call on each hit. Once a call begins, the inner loop exits, the recorder is released and the
 * outer loop waits again. A missing model or permission, or an exception, ends the coroutine,
 * which then stops the service. onDestroy cancels the scope, which ends both loops.
 */
package me.quanebex.rikkahub.service.voice

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.k2fsa.sherpa.onnx.FeatureConfig
import com.k2fsa.sherpa.onnx.KeywordSpotter
import com.k2fsa.sherpa.onnx.KeywordSpotterConfig
import com.k2fsa.sherpa.onnx.OnlineModelConfig
import com.k2fsa.sherpa.onnx.OnlineTransducerModelConfig
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.service.ChatService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Listens in the foreground for the wake word with the on-device keyword spotter
 * ([WakeWordModelManager]'s model, the settings' custom wake words and sensitivity) and starts a
 * voice call with the wake word assistant (else the current one) when it hears it. The microphone
 * is left to the call while one runs.
 */
class WakeWordService : Service(), KoinComponent {
    private val modelManager: WakeWordModelManager by inject()
    private val settingsStore: SettingsStore by inject()
    private val voiceCallManager: VoiceCallManager by inject()
    private val chatService: ChatService by inject()

    /**
     * The listen job itself is moved to IO, because AudioRecord.read blocks its thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var listenJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called on every start command: a service launched through startForegroundService must
        // call startForeground promptly, and the microphone type is what allows recording as a
        // foreground service.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        // A repeated start command while listening keeps the running job, so only one spotter and
        // one recorder exist.
        if (listenJob?.isActive != true) {
            listenJob = scope.launch(Dispatchers.IO) {
                runCatching { listen() }.onFailure { Log.e(TAG, "wake word listening stopped", it) }
                // Reached once listen returns or fails, so the service does not stay in the
                // foreground without listening.
                stopSelf()
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which launches
        // listening again.
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    private suspend fun listen() {
        // Both early returns end in stopSelf through the caller.
        if (!modelManager.isModelReady()) {
            Log.w(TAG, "wake word model not ready")
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "no microphone permission")
            return
        }
        // Waits for a settings value without the init flag before the sensitivity and wake words
        // are read.
        val settings = settingsStore.settingsFlow.first { !it.init }
        val dir = modelManager.modelDir
        // The !! rely on the isModelReady check above, which requires all three model parts to
        // exist.
        val spotter = KeywordSpotter(
            config = KeywordSpotterConfig(
                featConfig = FeatureConfig(sampleRate = SAMPLE_RATE),
                modelConfig = OnlineModelConfig(
                    transducer = OnlineTransducerModelConfig(
                        encoder = modelManager.modelFile("encoder")!!.path,
                        decoder = modelManager.modelFile("decoder")!!.path,
                        joiner = modelManager.modelFile("joiner")!!.path,
                    ),
                    tokens = File(dir, WakeWordModelManager.TOKENS_FILE).path,
                ),
                keywordsFile = File(dir, "keywords.txt").path,
                // Sensitivity 0..1 lowers the trigger threshold from 0.45 to 0.05 (0.5 gives the usual 0.25).
                keywordsThreshold = 0.45f - 0.4f * settings.wakeWordSensitivity,
            ),
        )
        // Custom wake words, one a line ("n i h a o @ 你好"); none leaves the model's keywords file.
        val keywords = settings.customWakeWords.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("/")
        // One stream lives across recorder restarts and calls; only a detection resets it.
        val stream = spotter.createStream(keywords)
        try {
            while (scope.isActive) {
                // Suspends while a call holds the microphone; a recorder is created only after the
                // call ends.
                voiceCallManager.isActive.first { !it }
                val minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                // FRAME_SIZE is 1,600 samples, i.e. 100 ms at 16 kHz, so the buffer is at least
                // 3,200 bytes.
                val rec = AudioRecord(
                    MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    maxOf(minBuffer, FRAME_SIZE * 2),
                )
                try {
                    rec.startRecording()
                    val buf = ShortArray(FRAME_SIZE)
                    // The call flag is checked after every frame, so within about 100 ms of a call
                    // starting, this recorder is released in finally.
                    while (scope.isActive && !voiceCallManager.isActive.value) {
                        val n = rec.read(buf, 0, buf.size)
                        // An error code (the microphone is held elsewhere): a new recorder tries
                        // again a second later.
                        if (n < 0) { delay(1_000); break }
                        if (n == 0) continue
                        // Scales the samples to floats in [-1, 1): 16,384 becomes 0.5 and -32,768
                        // becomes -1.
                        stream.acceptWaveform(FloatArray(n) { buf[it] / 32768f }, SAMPLE_RATE)
                        // Decodes every chunk the stream has ready before the next read.
                        while (spotter.isReady(stream)) {
                            spotter.decode(stream)
                            val keyword = spotter.getResult(stream).keyword
                            // A blank keyword means this decode found no wake word.
                            if (keyword.isBlank()) continue
                            // Reset so the same utterance is not reported again on the next
                            // decode.
                            spotter.reset(stream)
                            Log.i(TAG, "wake word heard: $keyword")
                            // Takes the flow's current value rather than the snapshot made before
                            // the loop, so a later change of the wake word assistant applies.
                            onWakeWord(settingsStore.settingsFlow.value)
                        }
                    }
                } finally {
                    // stop throws if recording never started; release still runs.
                    runCatching { rec.stop() }
                    rec.release()
                }
            }
        } finally {
            // Runs however the loop ends, releasing the spotter's native resources.
            stream.release()
            spotter.release()
        }
    }

    private suspend fun onWakeWord(settings: Settings) {
        // When no call can start, the wake word is dropped and listening continues.
        if (!voiceCallManager.canStartCall()) return
        // A wake word assistant id that names no assistant also falls back to the current
        // assistant.
        val assistant = settings.wakeWordAssistantId?.let { settings.getAssistantById(it) } ?: settings.getCurrentAssistant()
        runCatching { voiceCallManager.startCall(assistant, chatService, this) }
            .onFailure { Log.e(TAG, "cannot start the wake word call", it) }
    }

    private fun notification() = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(getString(R.string.setting_wake_word_page_title))
        .setContentText(getString(R.string.setting_wake_word_enable_on))
        .setOngoing(true)
        .build()
        .also {
            // Runs before notification() returns, so the channel exists by the time
            // startForeground posts the notification; creating an existing channel id again
            // changes nothing but its name.
            NotificationManagerCompat.from(this).createNotificationChannel(
                NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName(getString(R.string.setting_wake_word_page_title))
                    .build(),
            )
        }

    companion object {
        private const val TAG = "WakeWordService"
        private const val CHANNEL_ID = "wake_word"
        private const val NOTIFICATION_ID = 0x3a4e
        private const val SAMPLE_RATE = 16_000
        /**
         * 1,600 samples per read = 100 ms at SAMPLE_RATE.
         */
        private const val FRAME_SIZE = 1_600

        /**
         * Started with startForegroundService, which is why onStartCommand must call
         * startForeground.
         */
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, WakeWordService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, WakeWordService::class.java))
        }
    }
}
