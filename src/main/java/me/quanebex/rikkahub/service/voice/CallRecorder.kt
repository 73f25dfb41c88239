/*
 * Records both sides of a call into one M4A file. Far-end PCM is downmixed to mono and resampled
 * to 16 kHz, then handed to CallMixer alongside near-end frames. Each frame the mixer hands to its
 * callback goes through a bounded channel to an IO coroutine, which AAC-encodes it with MediaCodec
 * and writes it with MediaMuxer. start() must come first; feeds are ignored before it and once
 * stop() or discard() begins. stop() flushes, closes the channel, waits for the encoder, and keeps
 * the file only if it is long enough.
 */
package me.quanebex.rikkahub.service.voice

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

private const val TAG = "CallRecorder"

/**
 * Records both sides of a call into a single mono AAC/M4A file.
 *
 *   - All mixing math runs in [CallMixer].
 *   - This class is a thin Android wrapper that owns:
 *     1. a `Channel<ShortArray>` that bridges CallMixer's emit callback
 *        back to a coroutine running on the encoder dispatcher,
 *     2. the `MediaCodec` + `MediaMuxer` lifecycle that writes M4A,
 *     3. relative-path resolution used by the caller for persistence.
 *
 * Feed the local microphone through [feedNearEnd] and the remote audio through
 * [feedFarEnd]. Caller then invokes start() / stop() / discard() with the call lifecycle.
 */
class CallRecorder(
    context: Context,
    private val callId: String,
    private val scope: CoroutineScope,
) {

    private val appContext = context.applicationContext
    /**
     * The directory is created at construction even if start() is never called, and the same
     * callId always maps to the same file, so it is overwritten.
     */
    private val outFile: File = run {
        val dir = File(appContext.filesDir, RELATIVE_DIR).also { it.mkdirs() }
        File(dir, "$callId.m4a")
    }

    /**
     * Bounded to CHANNEL_CAPACITY frames; trySend fails when the channel is full or closed, and
     * both paths count such frames as dropped.
     */
    private val outChannel = Channel<ShortArray>(CHANNEL_CAPACITY)
    private var encoderJob: Job? = null
    /**
     * Volatile so a write in start, stop or discard is seen by feed calls made on other threads.
     */
    @Volatile private var started = false
    @Volatile private var stopping = false
    /**
     * Counts every frame offered to the channel, dropped or not, because stop() derives the
     * recording length from it.
     */
    private val framesFed = AtomicLong(0)
    private val framesDropped = AtomicLong(0)

    private val mixer: CallMixer = CallMixer { frame ->
        // Bridge to coroutine side; trySend is non-blocking.
        framesFed.incrementAndGet()
        val result = outChannel.trySend(frame)
        if (!result.isSuccess) {
            framesDropped.incrementAndGet()
        }
    }

    fun start() {
        if (started) return
        started = true
        stopping = false
        // The encoder runs in the caller's scope; failures are only logged, so the join in stop()
        // or discard() still returns.
        encoderJob = scope.launch(Dispatchers.IO) {
            runCatching { encodeLoop() }.onFailure {
                Log.e(TAG, "encodeLoop failed callId=$callId", it)
            }
        }
        Log.i(TAG, "CallRecorder started callId=$callId -> ${outFile.absolutePath}")
    }

    fun feedNearEnd(frame: ShortArray, length: Int = frame.size) {
        if (!started || stopping) return
        // The length is capped at frame.size, so a larger length never reads past the array.
        mixer.feedNear(frame, length.coerceAtMost(frame.size))
    }

    fun feedFarEnd(pcm: ByteArray, sampleRateHz: Int, channels: Int) {
        if (pcm.isEmpty() || !started || stopping) return
        runCatching {
            // The bytes are read as interleaved 16-bit little-endian samples, and channels is
            // clamped to at least 1 to avoid dividing by zero.
            val mono = bytesToMonoShorts(pcm, channels.coerceAtLeast(1))
            val resampled = if (sampleRateHz != SAMPLE_RATE) {
                resampleLinear(mono, sampleRateHz, SAMPLE_RATE)
            } else {
                mono
            }
            mixer.feedFar(resampled)
        }.onFailure {
            Log.w(TAG, "feedFarEnd failed callId=$callId", it)
        }
    }

    /**
     * @return relative path once the encoder finalized, else null
     */
    suspend fun stop(): String? {
        if (!started) return null
        if (stopping) {
            encoderJob?.join()
            return finalizeResult()
        }
        stopping = true
        // The flush must come before close(), because trySend on a closed channel fails and the
        // tail would be lost.
        flushPartialFrame()
        outChannel.close()
        encoderJob?.join()
        logMetrics()
        // Each frame is taken as 1600 samples, or 100 ms at 16 kHz. For example, 9 frames give 900
        // ms, which is below the 1000 ms minimum, so the file is deleted and null returned.
        val samplesEmitted = framesFed.get() * MIX_FRAME_SIZE
        val ms = samplesEmitted * 1000L / SAMPLE_RATE
        return if (ms < MIN_VALID_DURATION_MS || !outFile.exists() || outFile.length() <= 0L) {
            runCatching { outFile.delete() }
            null
        } else {
            relativePathFor(callId)
        }
    }

    private fun finalizeResult(): String? {
        return if (outFile.exists() && outFile.length() > 0L) relativePathFor(callId) else null
    }

    suspend fun discard() {
        // The flag is set first so feeds stop at once. Closing the channel lets the encoder queue
        // end-of-stream and finish before the file is deleted.
        stopping = true
        if (started) {
            outChannel.close()
            encoderJob?.join()
        }
        mixer.reset()
        runCatching { outFile.delete() }
        started = false
        Log.i(TAG, "CallRecorder discarded callId=$callId")
    }

    private fun flushPartialFrame() {
        // Null means the mixer held no pending samples; otherwise the frame gets the same
        // accounting as the mixer callback.
        val frame = mixer.flush() ?: return
        framesFed.incrementAndGet()
        val r = outChannel.trySend(frame)
        if (!r.isSuccess) framesDropped.incrementAndGet()
    }

    private fun logMetrics() {
        Log.i(
            TAG,
            "CallRecorder metrics callId=$callId frames=${framesFed} dropped=${framesDropped} " +
                "nearFed=${mixer.nearFedSamples} farInput=${mixer.farInputSamples} " +
                "farConsumed=${mixer.farConsumedSamples} farBufMax=${mixer.farBufferMax} " +
                "underrunCount=${mixer.farUnderrunCount} underrunSamples=${mixer.farUnderrunSamples} " +
                "overflowCount=${mixer.farOverflowCount} overflowSamples=${mixer.farOverflowSamples}",
        )
    }

    // ───────────── Encoder + muxer (channel-driven) ─────────────

    private suspend fun encodeLoop() {
        // Mono AAC-LC at 16 kHz and 32 kbit/s; the max input size is 1600 × 1 × 2 = 3200 bytes,
        // one mixed frame.
        val format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNELS).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, BITRATE)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MIX_FRAME_SIZE * CHANNELS * 2)
        }
        val codec = MediaCodec.createEncoderByType(MIME_TYPE)
        var muxer: MediaMuxer? = null
        var muxerStarted = false
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            // The muxer is opened now but started only when the codec reports its output format.
            muxer = MediaMuxer(outFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            var trackIndex = -1
            val info = MediaCodec.BufferInfo()
            var outEos = false
            var inEos = false
            var ptsUs = 0L

            // Each pass polls the channel without blocking and feeds at most one frame, then
            // drains at most one output buffer. The 50 ms dequeue timeouts pace the loop, which
            // ends only when an end-of-stream buffer comes out.
            while (!outEos) {
                if (!inEos) {
                    val received = outChannel.tryReceive()
                    val frame = received.getOrNull()
                    if (frame != null) {
                        // If no input buffer frees up within the timeout, the frame is lost and
                        // counted as dropped.
                        val idx = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)
                        if (idx >= 0) {
                            val buf = codec.getInputBuffer(idx)
                            if (buf != null) {
                                buf.clear()
                                buf.asShortBuffer().put(frame)
                                val bytes = frame.size * 2
                                codec.queueInputBuffer(idx, 0, bytes, ptsUs, 0)
                                // Timestamps advance by frame length: 1600 samples × 1,000,000 /
                                // 16000 = 100,000 µs.
                                ptsUs += (frame.size * 1_000_000L) / SAMPLE_RATE
                            } else {
                                // An empty buffer is queued so the dequeued index is handed back
                                // to the codec.
                                codec.queueInputBuffer(idx, 0, 0, ptsUs, 0)
                            }
                        } else {
                            // Encoder input buffer not available within timeout. Drop frame.
                            framesDropped.incrementAndGet()
                        }
                    } else if (received.isClosed) {
                        // This branch runs only once the channel is closed and empty. If no buffer
                        // is free, inEos stays false and the end-of-stream is retried on the next
                        // pass.
                        val idx = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)
                        if (idx >= 0) {
                            codec.queueInputBuffer(idx, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inEos = true
                        }
                    }
                }

                val outIdx = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US)
                when {
                    outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        if (!muxerStarted) {
                            // The track uses the codec's actual output format, which MediaMuxer
                            // needs before any sample is written; it is added only once.
                            trackIndex = muxer.addTrack(codec.outputFormat)
                            muxer.start()
                            muxerStarted = true
                        }
                    }
                    outIdx >= 0 -> {
                        val outBuf = codec.getOutputBuffer(outIdx)
                        val isCodecConfig = (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
                        // Codec-config buffers are skipped since the track format already carries
                        // that data, and output produced before the muxer started is discarded.
                        if (!isCodecConfig && info.size > 0 && outBuf != null && muxerStarted) {
                            outBuf.position(info.offset)
                            outBuf.limit(info.offset + info.size)
                            muxer.writeSampleData(trackIndex, outBuf, info)
                        }
                        // Every output buffer is released, written or not, so the codec keeps
                        // getting free buffers.
                        codec.releaseOutputBuffer(outIdx, false)
                        if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) outEos = true
                    }
                }
            }
        } finally {
            // Each step is wrapped so one failure does not skip the rest; stop() on a muxer that
            // never started would throw, hence the guard.
            runCatching { codec.stop() }
            runCatching { codec.release() }
            if (muxerStarted) runCatching { muxer?.stop() }
            runCatching { muxer?.release() }
        }
    }

    /**
     * The low byte is masked to unsigned and the high byte keeps its sign, giving a signed 16-bit
     * sample. Channels are averaged, so stereo 1000 and -200 gives 400, and trailing bytes short
     * of a whole frame are ignored.
     */
    private fun bytesToMonoShorts(bytes: ByteArray, channels: Int): ShortArray {
        val bytesPerFrame = channels * 2
        if (bytesPerFrame <= 0) return ShortArray(0)
        val frames = bytes.size / bytesPerFrame
        val out = ShortArray(frames)
        var src = 0
        for (i in 0 until frames) {
            var sum = 0
            repeat(channels) {
                val lo = bytes[src].toInt() and 0xFF
                val hi = bytes[src + 1].toInt()
                sum += (hi shl 8) or lo
                src += 2
            }
            out[i] = (sum / channels).coerceIn(-32768, 32767).toShort()
        }
        return out
    }

    /**
     * Linear interpolation: output i reads source position i × ratio. At 24000→16000 the ratio is
     * 1.5, so out[1] is halfway between src[1] and src[2]. At 48000→16000, 480 samples become 160,
     * and the index past the end is clamped to the last sample.
     */
    private fun resampleLinear(src: ShortArray, srcRate: Int, dstRate: Int): ShortArray {
        if (srcRate == dstRate) return src
        if (src.isEmpty()) return src
        val ratio = srcRate.toDouble() / dstRate.toDouble()
        val dstLen = (src.size / ratio).toInt().coerceAtLeast(1)
        val out = ShortArray(dstLen)
        for (i in 0 until dstLen) {
            val srcPos = i * ratio
            val base = srcPos.toInt().coerceIn(0, src.size - 1)
            val next = (base + 1).coerceAtMost(src.size - 1)
            val frac = srcPos - base
            val v = src[base] * (1 - frac) + src[next] * frac
            out[i] = v.toInt().coerceIn(-32768, 32767).toShort()
        }
        return out
    }

    companion object {
        const val SAMPLE_RATE = 16000
        const val CHANNELS = 1
        const val BITRATE = 32000
        const val RELATIVE_DIR = "call_recordings"
        const val MIN_VALID_DURATION_MS = 1000L

        /** Number of samples per mixed frame. */
        const val MIX_FRAME_SIZE = 1600

        private const val MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
        /**
         * Wait of 50 ms for both input and output dequeues in the encode loop.
         */
        private const val DEQUEUE_TIMEOUT_US = 50_000L
        // Channel capacity in frames. 64 × 100ms = ~6.4s headroom.
        private const val CHANNEL_CAPACITY = 64
        private const val NEAR_GAIN = 1.0f
        private const val FAR_GAIN = 1.0f

        /**
         * Relative to filesDir, matching where outFile is created.
         */
        fun relativePathFor(callId: String): String = "$RELATIVE_DIR/$callId.m4a"

        fun fileFor(context: Context, relativePath: String): File =
            File(context.filesDir, relativePath)

        fun fileForOrNull(context: Context, relativePath: String?): File? =
            if (relativePath.isNullOrBlank()) null else fileFor(context, relativePath)

        /**
         * A value starting with "/" is used as an absolute path; any other value is resolved under
         * filesDir.
         */
        fun resolveAudioFile(context: Context, stored: String?): File? {
            if (stored.isNullOrBlank()) return null
            return when {
                stored.startsWith("/") -> File(stored)
                else -> File(context.filesDir, stored)
            }
        }
    }
}
