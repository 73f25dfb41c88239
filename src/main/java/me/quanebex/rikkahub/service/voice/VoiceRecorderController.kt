/*
 * Records the microphone into a WAV file: the raw samples are written first and the header is
 * added at the end. start checks the state and the permission, opens an AudioRecord, picks a fresh
 * file and launches the reader thread. stop clears the running flag, joins that thread, releases
 * the recorder and returns the file with its duration; on failure or an empty capture it deletes
 * the file instead. The caller and the reader thread share only the volatile running and failure
 * fields and the StateFlows. start and stop must alternate, and release discards an unfinished
 * recording.
 */
package me.quanebex.rikkahub.service.voice

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.File
import java.io.RandomAccessFile
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Records one voice message at a time from the microphone into a WAV file under
 * filesDir/[DIR]. [start] and [stop] do not suspend (the hold-to-record gesture calls them from its
 * pointer loop); the microphone is read on a thread of its own, which also keeps [durationMs] and
 * the peak [amplitude] of the last frame up to date.
 */
class VoiceRecorderController(private val context: Context) {
    private val _state = MutableStateFlow(VoiceRecorderState.Idle)
    val state: StateFlow<VoiceRecorderState> = _state.asStateFlow()

    private val _durationMs = MutableStateFlow(0L)
    val durationMs: StateFlow<Long> = _durationMs.asStateFlow()

    private val _amplitude = MutableStateFlow(0)
    val amplitude: StateFlow<Int> = _amplitude.asStateFlow()

    private var recorder: AudioRecord? = null
    private var reader: Thread? = null
    private var file: File? = null

    @Volatile
    private var running = false

    @Volatile
    private var failure: Throwable? = null

    @SuppressLint("MissingPermission")
    fun start(): Result<Unit> = runCatching {
        // A second start while recording comes back as a failed Result, so no second recorder is
        // opened.
        check(_state.value == VoiceRecorderState.Idle) { "already recording" }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            throw SecurityException("permission denied")
        }
        // The buffer holds at least one 100 ms frame in bytes (1,600 samples × 2 = 3,200), or the
        // platform minimum if that is larger.
        val minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val rec = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            maxOf(minBuffer, FRAME_SAMPLES * 2),
        )
        // A constructed AudioRecord can still be uninitialized; releasing it here keeps the native
        // recorder from leaking.
        if (rec.state != AudioRecord.STATE_INITIALIZED) {
            rec.release()
            error("microphone unavailable")
        }
        // A random UUID name keeps each recording from overwriting an earlier one.
        val out = File(context.filesDir, DIR).apply { mkdirs() }.let { File(it, "${Uuid.random()}.wav") }
        rec.startRecording()
        recorder = rec
        file = out
        // Cleared before the thread starts, so an error from an earlier recording cannot fail this
        // one.
        failure = null
        running = true
        _durationMs.value = 0L
        _amplitude.value = 0
        _state.value = VoiceRecorderState.Recording
        reader = thread(name = "VoiceRecorder") { record(rec, out) }
    }

    /** Ends the recording and hands back the file; fails when nothing was recorded. */
    fun stop(): Result<VoiceRecorderResult> = runCatching {
        // With no recorder there is nothing to stop, and runCatching returns the error as a
        // failure.
        val rec = recorder ?: error("not recording")
        running = false
        // Joining first guarantees that the header is written, the file is closed and durationMs
        // is final before the file is handed back or deleted.
        reader?.join()
        // AudioRecord.stop can throw in some states; release runs regardless.
        runCatching { rec.stop() }
        rec.release()
        recorder = null
        reader = null
        _state.value = VoiceRecorderState.Idle
        _amplitude.value = 0
        // start sets file together with recorder, so it is non-null whenever the recorder check
        // above passed.
        val out = file!!
        file = null
        // A reader failure deletes the partial file and is rethrown, so the Result carries that
        // error.
        failure?.let { out.delete(); throw it }
        val durationMs = _durationMs.value
        // Zero means no samples were read at all, for example when the first read returned an
        // error code.
        if (durationMs <= 0L) {
            out.delete()
            error("nothing was recorded")
        }
        VoiceRecorderResult(out, durationMs)
    }

    /** Stops a running recording and throws its file away. */
    fun release() {
        // A successful stop hands back the file, which is deleted here; a failed stop has already
        // deleted its file.
        if (recorder != null) stop().onSuccess { it.file.delete() }
    }

    private fun record(rec: AudioRecord, out: File) {
        try {
            // setLength(0) truncates the file, and the seek leaves the first 44 bytes for
            // writeWavHeader, which can only run once the data length is known.
            RandomAccessFile(out, "rw").use { raf ->
                raf.setLength(0)
                raf.seek(WAV_HEADER_SIZE.toLong())
                val frame = ShortArray(FRAME_SAMPLES)
                val bytes = ByteArray(FRAME_SAMPLES * 2)
                var samples = 0L
                while (running) {
                    val n = rec.read(frame, 0, frame.size)
                    // An error code ends the recording with what was read so far.
                    if (n < 0) break
                    if (n == 0) continue
                    var peak = 0
                    for (i in 0 until n) {
                        val s = frame[i].toInt()
                        // 16-bit PCM is stored little-endian, low byte first: sample -2 (0xFFFE)
                        // becomes FE then FF.
                        bytes[2 * i] = s.toByte()
                        bytes[2 * i + 1] = (s shr 8).toByte()
                        peak = maxOf(peak, abs(s))
                    }
                    raf.write(bytes, 0, n * 2)
                    samples += n
                    _amplitude.value = peak
                    // Example: after 25 frames of 1,600 samples, 40,000 × 1000 / 16,000 = 2,500
                    // ms.
                    _durationMs.value = samples * 1000 / SAMPLE_RATE
                }
                // Also reached after an error-code break, so the file stays a valid WAV holding
                // what was read; the length is 2 bytes per sample.
                writeWavHeader(raf, (samples * 2).toInt(), SAMPLE_RATE)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "recording failed", t)
            // Stored for stop, which deletes the file and fails with this error.
            failure = t
        }
    }

    companion object {
        private const val TAG = "VoiceRecorderController"
        const val SAMPLE_RATE = 16_000
        const val DIR = "voice_messages"

        // 100 ms of audio per read.
        private const val FRAME_SAMPLES = SAMPLE_RATE / 10
    }
}
