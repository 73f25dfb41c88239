/*
 * Reads text aloud one sentence at a time. speak chunks the text onto a queue of provider and
 * sentence pairs, then starts a drain coroutine unless one is active. drain synthesizes each
 * sentence to a temp file on IO and plays it to the end on a reused ExoPlayer. It deletes the file
 * after playback and, once the queue is empty, releases the player and reports Idle. The queue,
 * worker, player and flows are touched only from the main-dispatcher scope, so speak, stop and
 * drain never run on them at the same time. stop cancels all of this at once.
 */
package me.quanebex.tts.controller

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.OutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import me.quanebex.tts.model.AudioFormat
import me.quanebex.tts.model.PlaybackState
import me.quanebex.tts.model.PlaybackStatus
import me.quanebex.tts.model.TTSRequest
import me.quanebex.tts.provider.TTSManager
import me.quanebex.tts.provider.TTSProviderSetting

/**
 * 朗读文字：按句切分，逐句经 [TTSManager] 用所选供应商合成，再用 ExoPlayer 依次播放。
 * 所有状态只在主线程上改动；合成在 IO 线程。
 */
class TtsController(
    private val context: Context,
    private val ttsManager: TTSManager,
    private val audioAttributes: AudioAttributes,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later calls still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _playbackState = MutableStateFlow(PlaybackState())
    val playbackState: StateFlow<PlaybackState> = _playbackState.asStateFlow()

    /** 队列里还有句子（合成中或播放中）时为 true。 */
    private val _isSpeaking = MutableStateFlow(false)
    val isSpeaking: StateFlow<Boolean> = _isSpeaking.asStateFlow()

    private var provider: TTSProviderSetting? = null
    /**
     * FIFO: speak appends at the end and drain takes from the front.
     */
    private val pending = ArrayDeque<Pair<TTSProviderSetting, String>>()
    /**
     * speak checks isActive on this job, so a second call feeds the running drain instead of
     * starting another.
     */
    private var worker: Job? = null
    private var player: ExoPlayer? = null

    /** 选定之后 [speak] 用的供应商；已排队的句子仍用排队时的供应商。 */
    fun setProvider(provider: TTSProviderSetting?) {
        this.provider = provider
    }

    /** 把文字排到朗读队列末尾；没有选定供应商时什么也不做。 */
    fun speak(text: String) {
        val setting = provider ?: run {
            Log.w(TAG, "speak: no TTS provider selected")
            return
        }
        // Chunking and queueing run on the main dispatcher. They can meet a running drain only at
        // its suspension points.
        scope.launch {
            TextChunker().split(text).forEach { pending.addLast(setting to it.text) }
            // Text with no speakable chunk changes no state. If a worker is running, it picks up
            // the new sentences by itself.
            if (pending.isEmpty() || worker?.isActive == true) return@launch
            _isSpeaking.value = true
            // Launched as a child of this coroutine and kept in worker so that stop can cancel it.
            worker = launch { drain() }
        }
    }

    /** 清空队列，停下正在合成或播放的句子。 */
    fun stop() {
        scope.launch {
            pending.clear()
            // A cancelled drain never reaches its own release and Idle steps, so stop does them
            // here. If playback was cancelled, drain's finally still deletes the file.
            worker?.cancel()
            player?.stop()
            player?.release()
            player = null
            _playbackState.value = PlaybackState(PlaybackStatus.Idle)
            _isSpeaking.value = false
        }
    }

    private suspend fun drain() {
        while (true) {
            // Checked on every pass, so sentences queued while one is playing are spoken in the
            // same run.
            val (setting, sentence) = pending.removeFirstOrNull() ?: break
            _playbackState.value = PlaybackState(PlaybackStatus.Buffering)
            // A sentence that fails to synthesize is skipped and the queue goes on.
            val file = try {
                synthesize(setting, sentence)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "synthesis failed", e)
                null
            } ?: continue
            try {
                _playbackState.value = PlaybackState(PlaybackStatus.Playing)
                play(file)
            } finally {
                file.delete()
            }
        }
        // Reached only when the queue runs dry, not after cancellation.
        player?.release()
        player = null
        _playbackState.value = PlaybackState(PlaybackStatus.Idle)
        _isSpeaking.value = false
    }

    /** 合成一句并写成可播放的文件：PCM 加上 WAV 头，MP3 原样。 */
    private suspend fun synthesize(setting: TTSProviderSetting, text: String): File = withContext(Dispatchers.IO) {
        val audio = ByteArrayOutputStream()
        var format: AudioFormat? = null
        var sampleRate = 0
        // Chunks are joined in arrival order. The format comes from the first chunk, and the
        // sample rate from the first chunk that gives a non-null, non-zero one.
        ttsManager.generateSpeech(setting, TTSRequest(text)).collect { chunk ->
            if (format == null) format = chunk.format
            if (sampleRate == 0) sampleRate = chunk.sampleRate ?: 0
            audio.write(chunk.data)
        }
        // Anything not PCM, including a flow with no chunks at all, is written raw under an .mp3
        // name.
        val isPcm = format == AudioFormat.PCM
        val file = File.createTempFile("tts_", if (isPcm) ".wav" else ".mp3", context.cacheDir)
        file.outputStream().buffered().use { out ->
            if (isPcm) writeWavHeader(out, audio.size(), sampleRate)
            audio.writeTo(out)
        }
        file
    }

    private suspend fun play(file: File) {
        // Built on first use and reused for later sentences until drain ends or stop releases it.
        val player = player ?: ExoPlayer.Builder(context).build().also {
            it.setAudioAttributes(audioAttributes, false)
            player = it
        }
        // Suspends until the item ends or fails. A failure resumes normally, so the queue goes on
        // with the next sentence.
        suspendCancellableCoroutine { cont ->
            val listener = object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        player.removeListener(this)
                        cont.resume(Unit)
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    Log.e(TAG, "playback failed", error)
                    player.removeListener(this)
                    cont.resume(Unit)
                }
            }
            player.addListener(listener)
            // The player is reused, so a cancelled wait must not leave its listener attached.
            cont.invokeOnCancellation { player.removeListener(listener) }
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
            player.prepare()
            player.play()
        }
    }

    /** 16-bit 单声道 PCM 的 44 字节 WAV 头，字段为小端。 */
    private fun writeWavHeader(out: OutputStream, dataLength: Int, sampleRate: Int) {
        val data = DataOutputStream(out)
        // DataOutputStream writes big-endian, so each value is byte-reversed into WAV's
        // little-endian order.
        fun int(value: Int) = data.writeInt(Integer.reverseBytes(value))
        fun short(value: Int) = data.writeShort(java.lang.Short.reverseBytes(value.toShort()).toInt())
        data.writeBytes("RIFF")
        // Counts the bytes after this field: the 36 remaining header bytes plus the data. For
        // example, 32000 data bytes give 32036.
        int(36 + dataLength)
        data.writeBytes("WAVEfmt ")
        // Format chunk size 16, then format 1 (integer PCM) and one channel.
        int(16)
        short(1)
        short(1)
        int(sampleRate)
        // Byte rate is two bytes per mono 16-bit frame, so 24000 Hz gives 48000. Block align 2 and
        // 16 bits per sample follow.
        int(sampleRate * 2)
        short(2)
        short(16)
        data.writeBytes("data")
        int(dataLength)
    }

    private companion object {
        const val TAG = "TtsController"
    }
}
