/*
 * Encodes raw 16-bit mono PCM into an AAC-LC track inside an MPEG-4 container, using Android's
 * MediaCodec and MediaMuxer. The two public entry points differ only in where PCM chunks come
 * from, either an in-memory array or a file stream. Each hands a chunk supplier to the shared
 * encode loop. That loop alternates between feeding input buffers and draining output buffers,
 * starts the muxer only after the codec reports its output format, and ends when the end-of-stream
 * flag comes back out of the codec. The finally block releases the codec and the muxer on every
 * path, including failures.
 */
package me.quanebex.rikkahub.data.radio

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File

/** 将 s16 小端单声道 PCM 编码为 M4A/AAC */
object PcmAacEncoder {

    private const val MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
    private const val BITRATE = 32_000
    /**
     * Also passed as KEY_MAX_INPUT_SIZE, so each supplied chunk fits one input buffer; 96,000
     * bytes is 48,000 samples, or one second at 48,000 Hz.
     */
    private const val MAX_INPUT_CHUNK_BYTES = 96_000 // 分块送入编码器，避免 input buffer 过大
    private const val DEQUEUE_TIMEOUT_US = 50_000L

    /** PCM 16-bit 字节时长（毫秒） */
    fun pcmDurationMs(totalPcmBytes: Long, sampleRate: Int): Long {
        if (sampleRate <= 0 || totalPcmBytes <= 0) return 0L
        // Two bytes per sample; e.g. 88,200 bytes at 44,100 Hz gives 44,100 samples and 1000 ms,
        // with integer division dropping a trailing odd byte and any sub-millisecond remainder.
        val samples = totalPcmBytes / 2
        return samples * 1000L / sampleRate
    }

    fun encode(
        pcm: ByteArray,
        sampleRate: Int,
        outFile: File,
    ) {
        require(sampleRate > 0) { "sampleRate must be positive" }
        // The lambda closes over offset and advances it by each chunk's length, so successive
        // calls walk the array; null tells the loop that input has ended.
        var offset = 0
        encodeInternal(sampleRate, outFile) {
            if (offset >= pcm.size) return@encodeInternal null
            val len = minOf(pcm.size - offset, MAX_INPUT_CHUNK_BYTES)
            val chunk = pcm.copyOfRange(offset, offset + len)
            offset += len
            chunk
        }
    }

    fun encodeFile(
        pcmFile: File,
        sampleRate: Int,
        outFile: File,
    ) {
        require(sampleRate > 0) { "sampleRate must be positive" }
        pcmFile.inputStream().use { input ->
            encodeInternal(sampleRate, outFile) {
                // A new buffer is allocated on each call and trimmed by copyOf(read); a read of -1
                // at end of stream, or of 0, ends input.
                val buffer = ByteArray(MAX_INPUT_CHUNK_BYTES)
                val read = input.read(buffer)
                if (read <= 0) return@encodeInternal null
                buffer.copyOf(read)
            }
        }
    }

    private fun encodeInternal(
        sampleRate: Int,
        outFile: File,
        nextChunk: () -> ByteArray?,
    ) {
        val format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, 1).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, BITRATE)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_CHUNK_BYTES)
        }

        val codec = MediaCodec.createEncoderByType(MIME_TYPE)
        var muxer: MediaMuxer? = null
        // These stay unset until INFO_OUTPUT_FORMAT_CHANGED arrives, because addTrack takes the
        // codec's actual output format.
        var trackIndex = -1
        var muxerStarted = false

        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            muxer = MediaMuxer(outFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            val bufferInfo = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            // Timestamps come from the number of samples fed so far, not from the clock; e.g. a
            // 96,000-byte chunk at 24,000 Hz is 48,000 samples and advances the time by 2,000,000
            // µs.
            var presentationTimeUs = 0L

            while (!outputDone) {
                if (!inputDone) {
                    val inputIndex = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)
                    if (inputIndex < 0) {
                        // no input buffer available yet
                    } else {
                        val inputBuffer = codec.getInputBuffer(inputIndex)
                        if (inputBuffer == null) {
                            // With no ByteBuffer to fill, the slot is handed back empty, so the
                            // codec regains it and the chunk supplier is not consumed.
                            codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, 0)
                        } else {
                            val chunk = nextChunk()
                            if (chunk == null) {
                                // An empty buffer carrying end-of-stream; after this the supplier
                                // is never polled again, and the loop only drains output until the
                                // flag reappears there.
                                codec.queueInputBuffer(
                                    inputIndex,
                                    0,
                                    0,
                                    presentationTimeUs,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                                )
                                inputDone = true
                            } else {
                                // clear resets the position to zero, so put writes from the start
                                // of the buffer, which matches the offset 0 given to
                                // queueInputBuffer.
                                inputBuffer.clear()
                                inputBuffer.put(chunk)
                                val chunkDurationUs =
                                    chunk.size / 2L * 1_000_000L / sampleRate
                                codec.queueInputBuffer(inputIndex, 0, chunk.size, presentationTimeUs, 0)
                                presentationTimeUs += chunkDurationUs
                            }
                        }
                    }
                }

                // Polled on every pass, even while input is still being fed, so output is drained
                // alongside input; other negative codes such as try-again-later match no branch
                // and the loop simply continues.
                val outputIndex = codec.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT_US)
                when {
                    outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        if (!muxerStarted) {
                            trackIndex = muxer.addTrack(codec.outputFormat)
                            muxer.start()
                            muxerStarted = true
                        }
                    }

                    outputIndex >= 0 -> {
                        val outBuffer = codec.getOutputBuffer(outputIndex)
                        // Config buffers are skipped, and samples are written only once the muxer
                        // has started and the buffer holds data.
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            // ignore codec config
                        } else if (bufferInfo.size > 0 && outBuffer != null && muxerStarted) {
                            // Narrows the buffer to the valid region the codec reported before the
                            // muxer reads it.
                            outBuffer.position(bufferInfo.offset)
                            outBuffer.limit(bufferInfo.offset + bufferInfo.size)
                            muxer.writeSampleData(trackIndex, outBuffer, bufferInfo)
                        }
                        // The buffer is released in every case, skipped ones included, so the
                        // codec can reuse the slot.
                        codec.releaseOutputBuffer(outputIndex, false)
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            outputDone = true
                        }
                    }
                }
            }
        } finally {
            runCatching { codec.stop() }
            runCatching { codec.release() }
            // stop is called only on a started muxer, because MediaMuxer throws when stopped
            // before start; each cleanup step is wrapped in runCatching, so one failure does not
            // skip the rest.
            if (muxerStarted) {
                runCatching { muxer?.stop() }
            }
            runCatching { muxer?.release() }
        }
    }
}
