/*
 * Decides from a snapshot of the file names in an audio directory, plus the saved manifest,
 * whether chunked synthesis starts fresh, resumes or restarts, and which files must be deleted.
 * The name builders produce the exact per-sentence names that the decision and the contiguous
 * count match against. Everything here is pure, so the caller must list the directory and load the
 * manifest first, then do the deletions itself.
 */
package me.quanebex.rikkahub.data.backgroundtask

import kotlinx.serialization.Serializable

/**
 * Chunk 级断点续传的纯逻辑（零 Android 依赖，可单测）。
 *
 *  - `chunk_NNNN.pcm`  = 该句已完成
 *  - `chunk_NNNN.part` = 该句合成到一半，残留一律丢弃
 *  - `manifest.json`   = 台词静态指纹（总句数、provider），用于校验"同一任务"
 *
 * 恢复点 = 从第 1 句起连续已完成 .pcm 的句数。
 */
object ChunkResumeRules {
    const val MANIFEST_FILE_NAME = "manifest.json"
    const val CHUNK_FILE_PREFIX = "chunk_"
    const val CHUNK_DONE_SUFFIX = ".pcm"
    const val CHUNK_PART_SUFFIX = ".part"

    /**
     * Sentence 7 gives "chunk_0007.pcm"; from 10000 on the number simply grows past four digits.
     */
    fun chunkFileName(sentenceIndex1Based: Int): String =
        "chunk_" + sentenceIndex1Based.toString().padStart(4, '0') + ".pcm"

    fun partFileName(sentenceIndex1Based: Int): String =
        "chunk_" + sentenceIndex1Based.toString().padStart(4, '0') + ".part"

    /**
     * 台词静态指纹。只要总句数或 provider 变了，旧 chunk 即作废。
     *
     * @property sampleRate 曲目采样率，默认 0。
     */
    @Serializable
    data class ChunkManifest(
        val version: Int = 1,
        val totalSentences: Int,
        val providerId: String,
        val sampleRate: Int = 0,
    )

    enum class Verdict { FRESH, RESUME, RESTART }

    data class Decision(
        val verdict: Verdict,
        /** 只有 RESUME 时有意义：已完成的连续句数，下次从第 completedCount+1 句开始合。 */
        val completedCount: Int,
        /** 目录下必须删除的条目——FRESH/RESUME 为 .part 残留，RESTART 为全部已完成 chunk 与 .part。 */
        val filesToDelete: List<String>,
    )

    /**
     * 纯函数决策：[dirFileNames] 为音频目录下现有文件名快照，[manifest] 为已存的清单（无则 null），
     * [expectedTotalSentences]/[expectedProviderId] 为本次台词的指纹。
     */
    fun decideChunkResume(
        dirFileNames: Set<String>,
        manifest: ChunkManifest?,
        expectedTotalSentences: Int,
        expectedProviderId: String,
    ): Decision {
        /**
         * Finished chunks need both prefix and suffix, while any name ending in ".part" is treated
         * as a leftover and always scheduled for deletion.
         */
        val chunkFiles = dirFileNames.filter { it.startsWith(CHUNK_FILE_PREFIX) && it.endsWith(CHUNK_DONE_SUFFIX) }
        val partFiles = dirFileNames.filter { it.endsWith(CHUNK_PART_SUFFIX) }

        // 既无清单也无任何已完成 chunk → 首次合成
        if (chunkFiles.isEmpty() && manifest == null) {
            return Decision(Verdict.FRESH, 0, partFiles)
        }
        // 有 chunk 但清单没了 → 无法保证指纹，整锅端
        if (manifest == null) {
            // Without a manifest the existing chunks cannot be matched to this script, so all of
            // them are discarded.
            return Decision(Verdict.RESTART, 0, chunkFiles + partFiles)
        }
        val providerChanged = manifest.providerId != expectedProviderId
        val totalChanged = manifest.totalSentences != expectedTotalSentences
        /**
         * Only provider and sentence count are compared; version and sampleRate never force a
         * restart. For example, a manifest with 12 sentences and an expected 13 gives RESTART.
         */
        if (providerChanged || totalChanged) {
            return Decision(
                Verdict.RESTART,
                0,
                chunkFiles + partFiles,
            )
        }
        // 指纹一致 → 从连续已完成的位置接着合
        val completed = countContiguousCompleted(dirFileNames, expectedTotalSentences)
        return Decision(Verdict.RESUME, completed, partFiles)
    }

    /** 从第 1 句起，[dirFileNames] 中连续存在 `chunk_NNNN.pcm` 的句数（遇第一个缺口即停）。 */
    fun countContiguousCompleted(dirFileNames: Set<String>, totalSentences: Int): Int {
        var contiguous = 0
        // A zero or negative total gives an empty range and 0, and chunks numbered above the total
        // are never counted.
        for (seq in 1..totalSentences) {
            if (chunkFileName(seq) in dirFileNames) contiguous++ else break
        }
        return contiguous
    }
}
