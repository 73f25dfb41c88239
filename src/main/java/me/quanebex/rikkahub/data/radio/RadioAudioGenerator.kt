/*
 * Turns a script into one audio file by splitting it into sentences, synthesizing each through
 * TTSManager into 16-bit mono PCM, and saving each sentence as a numbered chunk file in a per-task
 * work directory. A manifest in that directory records the sentence count, provider and sample
 * rate. On the next run, ChunkResumeRules is given the file names present, the manifest, the
 * sentence count and the provider id, and it decides where synthesis restarts. Once every chunk
 * exists, the chunks are streamed into one merged PCM file with silence between sentences. That
 * file is encoded to AAC, or wrapped as WAV if encoding throws, and the work directory is then
 * deleted. Resuming only works if the caller passes the same workDir for a task across runs.
 */
package me.quanebex.rikkahub.data.radio

import android.content.Context
import android.util.Log
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.backgroundtask.ChunkResumeRules
import me.quanebex.tts.controller.TextChunker
import me.quanebex.tts.model.AudioChunk
import me.quanebex.tts.model.AudioFormat
import me.quanebex.tts.model.TTSRequest
import me.quanebex.tts.provider.TTSManager
import me.quanebex.tts.provider.TTSProviderSetting

/**
 * 电台 TTS 音频生成器。
 *
 * 把文字稿逐句合成为 PCM，拼接后经 [PcmAacEncoder] 编码为 AAC；
 * 编码失败时降级封装为 WAV。
 */
class RadioAudioGenerator(
    private val context: Context,
    private val ttsManager: TTSManager,
) {
    /**
     * Success holds the file actually produced, which is either outFile or its .wav sibling, plus
     * the duration derived from the merged PCM size; Failure holds a user-facing message.
     */
    sealed interface Result {
        data class Success(val file: File, val durationMs: Long, val sampleRate: Int) : Result
        data class Failure(val reason: String) : Result
    }

    companion object {
        private const val TAG = "RadioAudioGenerator"

        /** internalFiles/ 下用于持久化电台音频的子目录（相对路径）。 */
        const val RELATIVE_DIR = "radio_audio"

        /** 分块合成的句间 PCM 静音间隙（毫秒）。 */
        const val GAP_BETWEEN_CHUNKS_MS = 200

        fun audioDir(context: Context): File = File(context.filesDir, RELATIVE_DIR)

        /** 分块合成的每集工作目录（internalFiles/radio_audio/tmp/{taskId}/）。 */
        fun taskWorkDir(context: Context, taskId: String): File =
            File(audioDir(context), "tmp/$taskId")

        /** 把存储的路径（绝对路径或相对 filesDir 的路径）解析为音频文件。 */
        fun resolveAudioFile(context: Context, storedPath: String): File =
            if (storedPath.startsWith("/")) File(storedPath) else File(context.filesDir, storedPath)
    }

    /**
     * 分句渐进合成。
     *
     * - 在 workDir 下每句落稳一个 chunk 文件（先写 .part 再 rename），一段
     *   `manifest.json` 记录总句数/供应商/采样率，供中断恢复判定。
     * - 每句合成带 90s 超时，共尝试 2 次；仍失败则中止本次生成。
     * - 全部就绪后按 chunk 序号升序流式拼接成 `merged.pcm`（句间补
     *   [GAP_BETWEEN_CHUNKS_MS] 静音），再封装为 AAC/WAV，最后清理工作目录。
     *
     * @param maxChunkLength 单句最大长度
     * @param onSentenceCompleted 每句落稳后回调 (已完成句数, 总句数, 采样率)
     * @param onPhaseChange 进入合并/封装阶段时回调 ("merging" | "encoding")
     */
    suspend fun generateChunked(
        content: String,
        providerSetting: TTSProviderSetting,
        providerId: String,
        workDir: File,
        outFile: File,
        maxChunkLength: Int = 160,
        onSentenceCompleted: suspend (done: Int, total: Int, sampleRate: Int) -> Unit = { _, _, _ -> },
        onPhaseChange: suspend (phase: String) -> Unit = {},
    ): Result = withContext(Dispatchers.IO) {
        // An empty split means there is nothing to speak, so any leftover work directory is
        // removed and a stale partial run cannot be resumed later.
        val sentences = TextChunker(maxChunkLength).split(content)
        if (sentences.isEmpty()) {
            cleanupWorkDir(workDir)
            return@withContext Result.Failure("文字稿没有可朗读的内容")
        }
        workDir.mkdirs()
        // If the directory cannot be listed, the null result is treated as an empty directory.
        val existingFiles = workDir.list()?.toSet() ?: emptySet()
        val manifest = readChunkManifest(workDir)
        // The decision supplies a verdict, the number of sentences already completed and the files
        // that must be removed before continuing.
        val decision = ChunkResumeRules.decideChunkResume(existingFiles, manifest, sentences.size, providerId)
        // 删除续传判定要求清理的文件
        for (name in decision.filesToDelete) {
            runCatching { File(workDir, name).delete() }
        }
        // Example: on RESUME with completedCount 3 of 10, the loop restarts at index 3, which
        // writes chunk 4; any other verdict starts over from index 0.
        val startAt = if (decision.verdict == ChunkResumeRules.Verdict.RESUME) decision.completedCount else 0
        // When resuming, the manifest's rate is used so new sentences must match the chunks
        // already on disk; 0 means the first newly synthesized sentence sets the rate.
        var sampleRate = if (startAt > 0) manifest?.sampleRate ?: 0 else 0

        for (index in startAt until sentences.size) {
            // A null result means both attempts failed; finished chunks stay in workDir so a later
            // run can resume.
            val pcm = synthesizeSentenceWithRetry(
                providerSetting, index, sentences.size, sentences[index].text,
            ) ?: return@withContext Result.Failure("第 ${index + 1}/${sentences.size} 句语音合成失败，已中止本次生成")
            val (bytes, sr) = pcm
            if (sampleRate == 0) {
                sampleRate = sr
            } else if (sampleRate != sr) {
                // Sentences must share one rate because the merged PCM and its header carry only a
                // single rate.
                return@withContext Result.Failure("分句采样率不一致（$sampleRate/$sr），已中止本次生成")
            }
            // Chunk numbers are 1-based while index is 0-based. Bytes go to the .part file first
            // and only the rename exposes the final chunk name, so an interrupted write never
            // leaves a truncated chunk under that name.
            val tmp = File(workDir, ChunkResumeRules.partFileName(index + 1))
            val chunk = File(workDir, ChunkResumeRules.chunkFileName(index + 1))
            try {
                tmp.parentFile?.mkdirs()
                tmp.writeBytes(bytes)
                if (!tmp.renameTo(chunk)) {
                    return@withContext Result.Failure("分句音频写入失败（rename 失败），已中止本次生成")
                }
            } catch (e: CancellationException) {
                // On cancellation the partial file is removed and the exception is rethrown so the
                // coroutine still cancels.
                runCatching { tmp.delete() }
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "分句音频写盘失败 index=$index", e)
                runCatching { tmp.delete() }
                return@withContext Result.Failure("分句音频写入失败，已中止本次生成")
            }
            // manifest 只在首块或缺失时写（句数/供应商在本循环内不变）
            if (index == 0 || manifest == null) {
                if (!writeChunkManifest(workDir, sentences.size, providerId, sampleRate)) {
                    return@withContext Result.Failure("工作目录清单写入失败，已中止本次生成")
                }
            }
            // The count is 1-based: after index 0 this reports (1, total, rate).
            onSentenceCompleted(index + 1, sentences.size, sampleRate)
        }

        // 全部就绪：流式拼接 PCM，不把整集读进内存
        onPhaseChange("merging")
        val mergedFile = File(workDir, "merged.pcm")
        val mergedBytes = try {
            mergeChunksToFile(workDir, sentences.size, sampleRate, mergedFile)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "chunk 合并失败", e)
            mergedFile.delete()
            return@withContext Result.Failure("音频合并失败")
        }
        // An empty result is rejected before encoding, since a zero-length input would give zero
        // duration and an empty output.
        if (mergedBytes <= 0L) {
            mergedFile.delete()
            return@withContext Result.Failure("合成的音频内容为空")
        }
        // The duration comes from the byte count and the sample rate, not from the encoded file.
        val durationMs = PcmAacEncoder.pcmDurationMs(mergedBytes, sampleRate)
        onPhaseChange("encoding")
        // AAC 编码失败则降级封装为 WAV
        val encodeResult = runCatching {
            // The old output is deleted first, so a file left over from an earlier run cannot pass
            // the existence check further down.
            outFile.delete()
            PcmAacEncoder.encodeFile(mergedFile, sampleRate, outFile)
        }
        val finalFile = if (encodeResult.isSuccess) {
            outFile
        } else {
            Log.w(TAG, "AAC 编码失败，降级 WAV 封装: ${outFile.name}")
            // The fallback sits next to outFile with the same base name, for example episode.m4a
            // becomes episode.wav.
            val wavFile = File(outFile.parentFile, outFile.nameWithoutExtension + ".wav")
            wavFile.delete()
            if (!writePcmFileAsWav(mergedFile, sampleRate, wavFile)) {
                mergedFile.delete()
                return@withContext Result.Failure("音频文件写入失败")
            }
            // Removes any partial AAC output the failed encoder may have left.
            outFile.delete()
            wavFile
        }
        // On this failure only merged.pcm is removed; the chunks and manifest remain for a retry.
        if (!finalFile.exists() || finalFile.length() <= 0L) {
            mergedFile.delete()
            return@withContext Result.Failure("音频文件写入失败")
        }
        // The work directory, including chunks and manifest, is deleted only after a non-empty
        // final file exists.
        cleanupWorkDir(workDir)
        Result.Success(finalFile, durationMs, sampleRate)
    }

    /** 单句分块：合成，空结果/异常时重试一次；全失败返回 null。 */
    private suspend fun synthesizeSentenceWithRetry(
        providerSetting: TTSProviderSetting,
        index: Int,
        total: Int,
        text: String,
    ): Pair<ByteArray, Int>? {
        // There are at most two attempts, and each one is bounded to 90 seconds by withTimeoutOrNull.
        repeat(2) { attempt ->
            val result = try {
                withTimeoutOrNull(90_000) {
                    collectToPcm(ttsManager.generateSpeech(providerSetting, TTSRequest(text)))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "分句 TTS 合成失败 index=$index attempt=$attempt/$total", e)
                null
            }
            // Empty PCM counts as a failed attempt, just like null.
            if (result != null && result.first.isNotEmpty()) return result
        }
        return null
    }

    private fun readChunkManifest(workDir: File): ChunkResumeRules.ChunkManifest? {
        val file = File(workDir, "manifest.json")
        if (!file.exists()) return null
        // A missing manifest and one that cannot be parsed both yield null, so a corrupt manifest
        // is handled like an absent one.
        return runCatching {
            jsonInstant.decodeFromString(ChunkResumeRules.ChunkManifest.serializer(), file.readText())
        }.getOrNull()
    }

    private fun writeChunkManifest(workDir: File, total: Int, providerId: String, sampleRate: Int): Boolean {
        val manifest = ChunkResumeRules.ChunkManifest(
            totalSentences = total,
            providerId = providerId,
            sampleRate = sampleRate,
        )
        // This uses the same write-then-rename pattern as the chunks; on any failure the .part
        // file is removed and false is returned.
        val tmp = File(workDir, "manifest.json.part")
        val dest = File(workDir, "manifest.json")
        return try {
            tmp.writeText(jsonInstant.encodeToString(ChunkResumeRules.ChunkManifest.serializer(), manifest))
            if (tmp.renameTo(dest)) true else {
                tmp.delete()
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "chunk manifest 写入失败", e)
            runCatching { tmp.delete() }
            false
        }
    }

    /** 流式拼接各 chunk（句间补静音）到 [outFile]，返回总字节数；任一 chunk 缺失即异常。 */
    private fun mergeChunksToFile(workDir: File, total: Int, sampleRate: Int, outFile: File): Long {
        // PCM is 16-bit mono, so there are 2 bytes per sample. At 24000 Hz, 24000 × 2 × 200 / 1000
        // = 9600 zero bytes; the arithmetic runs in Long before dividing.
        val gapBytes = (sampleRate * 2L * GAP_BETWEEN_CHUNKS_MS / 1000L).toInt()
        val gap = ByteArray(gapBytes)
        var written = 0L
        outFile.outputStream().buffered().use { out ->
            for (i in 1..total) {
                val chunk = File(workDir, ChunkResumeRules.chunkFileName(i))
                // A missing chunk makes inputStream throw, and generateChunked turns that into a
                // merge failure.
                chunk.inputStream().use { it.copyTo(out) }
                written += chunk.length()
                // Silence goes only between chunks, never after the last one; a sample rate of 0
                // gives an empty gap, so nothing is inserted.
                if (i < total && gap.isNotEmpty()) {
                    out.write(gap)
                    written += gap.size
                }
            }
        }
        return written
    }

    /** 把纯 PCM 文件封装为 PCM 小端 16-bit WAV（流式拷贝，不整文件进内存）。 */
    private fun writePcmFileAsWav(pcmFile: File, sampleRate: Int, outFile: File): Boolean = try {
        val dataLength = pcmFile.length()
        DataOutputStream(BufferedOutputStream(FileOutputStream(outFile))).use { out ->
            // RIFF 头
            out.writeBytes("RIFF")
            // The RIFF size counts everything after this field: 4 bytes for "WAVE", 24 for the fmt
            // block and 8 for the data header, which is 36, plus the data. For example, 9600 data
            // bytes gives 9636.
            writeIntLe(out, (36 + dataLength).toInt())
            out.writeBytes("WAVE")
            // fmt 子块
            out.writeBytes("fmt ")
            // The fmt body is 16 bytes, which is the size for plain PCM.
            writeIntLe(out, 16)
            writeShortLe(out, 1) // PCM
            writeShortLe(out, 1) // 单声道
            writeIntLe(out, sampleRate)
            // byteRate is the sample rate × 1 channel × 2 bytes per sample.
            writeIntLe(out, sampleRate * 2) // byteRate
            writeShortLe(out, 2) // blockAlign
            writeShortLe(out, 16) // bitsPerSample
            // data 子块 + PCM 数据
            out.writeBytes("data")
            writeIntLe(out, dataLength.toInt())
            pcmFile.inputStream().use { it.copyTo(out) }
        }
        true
    } catch (e: Exception) {
        Log.e(TAG, "WAV 封装失败", e)
        false
    }

    /**
     * WAV fields are little-endian, but DataOutputStream.writeInt writes big-endian, so bytes are
     * emitted low first: 0x12345678 becomes 78 56 34 12.
     */
    private fun writeIntLe(out: DataOutputStream, value: Int) {
        out.write(value and 0xFF)
        out.write((value shr 8) and 0xFF)
        out.write((value shr 16) and 0xFF)
        out.write((value shr 24) and 0xFF)
    }

    private fun writeShortLe(out: DataOutputStream, value: Int) {
        out.write(value and 0xFF)
        out.write((value shr 8) and 0xFF)
    }

    /** 删除一集的分块工作目录及其中的文件。 */
    fun cleanupWorkDir(workDir: File) {
        runCatching {
            // Only direct children are deleted, which matches the flat layout generateChunked
            // writes; any exception is swallowed.
            workDir.listFiles()?.forEach { it.delete() }
            workDir.delete()
        }
    }

    /**
     * 收集 TTS 音频流并汇总为 PCM（小端 16-bit，单声道），返回 (pcm, 采样率)。
     * 非 PCM 格式一律视为合成失败，不做格式转码。
     */
    private suspend fun collectToPcm(flow: Flow<AudioChunk>): Pair<ByteArray, Int>? {
        var format: AudioFormat? = null
        var sampleRate = 0
        val chunks = mutableListOf<ByteArray>()
        try {
            flow.collect { chunk ->
                if (format == null) format = chunk.format
                if (chunk.format != AudioFormat.PCM) return@collect
                // The rate comes from the first PCM chunk that reports one; a null rate leaves it
                // 0, so a later chunk can still set it.
                if (sampleRate == 0) sampleRate = chunk.sampleRate ?: 0
                if (chunk.data.isNotEmpty()) chunks.add(chunk.data)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "TTS 音频流收集失败", e)
            return null
        }
        // The result is rejected when the stream did not start as PCM, when no PCM chunk gave a
        // positive rate, or when no bytes arrived.
        if (format != AudioFormat.PCM || sampleRate <= 0) return null
        val totalSize = chunks.sumOf { it.size }
        if (totalSize <= 0) return null
        val pcm = ByteArray(totalSize)
        var offset = 0
        // Buffers are concatenated in arrival order into one array sized from their total length.
        chunks.forEach { buf ->
            buf.copyInto(pcm, offset)
            offset += buf.size
        }
        return pcm to sampleRate
    }
}
