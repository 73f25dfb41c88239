/*
 * Commits a generated audio file as an episode's new current audio asset. It runs under a
 * per-episode mutex from lockFor, so commits for one episode happen one at a time. Inside the lock
 * it first returns any asset already recorded for the task and hash. Otherwise it rejects blank or
 * changed episode text and unplayable files, builds the asset, and reads the current and backup
 * assets to plan and apply the slot swap. The playback hook is told only after the swap has been
 * applied.
 */
package me.quanebex.rikkahub.data.radio

import java.io.File
import kotlinx.coroutines.sync.withLock
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.service.voice.CallRecovery

// Commits a generated episode audio file: it takes the episode lock, reuses an existing asset when
// one exists, checks the episode text and the audio file, then swaps the audio in and notifies the
// playback hook.
// Members used here but declared elsewhere in the class:
//   private fun lockFor(episodeId: String): Mutex
//   suspend fun getEpisode(id: String): RadioEpisodeEntity
//   private suspend fun applySwapPlan(plan: AudioSwapPlan, episodeId: String, newAsset: RadioAudioAssetEntity)
//   private fun relativeAudioPath(file: File): String
class RadioService(
    private val repository: RadioRepository,
    private val audioFiles: RadioAudioFileStore,
    private val cacheDir: File,
    private val generatedAudioDir: File,
    private val playbackHook: RadioPlaybackHook,
) {

    /**
     * 提交生成好的音频：
     * 1. 按 taskId + contentHash 幂等：若已有对应资产直接返回。
     * 2. 校验节目文案非空且未变（content hash 一致）。
     * 3. 用 CallRecovery.isAudioFilePlayable 校验音频文件可播放。
     * 4. 构建 CURRENT 资产，再用 planRegenerationSwap 决定当前/备份槽并换槽。
     */
    suspend fun commitEpisodeAudio(
        episodeId: String,
        audioFile: File,
        audioId: String,
        contentHash: String,
        taskId: String,
        providerId: String,
        voiceId: String,
        durationMs: Long,
        now: Long,
    ): RadioAudioAssetEntity {
            val episodeMutex = lockFor(episodeId)
            // Any exception thrown inside the block leaves withLock with the mutex released, so a
            // rejected commit does not block later commits for the same episode.
            return episodeMutex.withLock {
                // The lookup runs before any validation, so a repeated call with the same task and
                // hash returns the stored asset even if the episode text has since changed.
                val existing = repository.getAssetByTaskId(taskId, contentHash)
                if (existing != null) return@withLock existing

                // 2. 校验节目文案未变
                val episode = getEpisode(episodeId)
                if (episode.content.isBlank()) {
                    throw RadioServiceException("节目文字稿为空，无法提交音频")
                }
                // The hash is recomputed from the text stored now and must equal the hash the
                // caller generated against. An edit made after generation started makes them
                // differ, and the audio is discarded.
                val storedHash = RadioEpisodeRules.contentHash(episode.content)
                if (storedHash != contentHash) {
                    throw RadioEpisodeContentChangedException("节目文字稿已更新，本次生成结果已丢弃，请重新发起")
                }

                // 3. 校验音频文件可播放
                if (!CallRecovery.isAudioFilePlayable(audioFile)) {
                    throw RadioServiceException("生成的音频文件校验失败，请重试")
                }

                // 4. 构建资产并换槽
                val assetEntity = RadioAudioAssetEntity(
                    id = audioId,
                    episodeId = episodeId,
                    localPath = relativeAudioPath(audioFile),
                    providerId = providerId,
                    voiceId = voiceId,
                    durationMs = durationMs,
                    byteSize = audioFile.length(),
                    status = "CURRENT",
                    contentHash = contentHash,
                    generatedAt = now,
                    sourceTaskId = taskId,
                )
                // Current and backup are read inside the lock, so another commit for this episode
                // cannot change them between this read and applySwapPlan.
                val currentBefore = repository.getCurrentAsset(episodeId)
                val backupBefore = repository.getBackupAsset(episodeId)
                val plan = RadioAudioRules.planRegenerationSwap(
                    newAssetId = assetEntity.id,
                    newAssetHash = assetEntity.contentHash,
                    currentAssetId = currentBefore?.id,
                    currentAssetHash = currentBefore?.contentHash,
                    oldBackupId = backupBefore?.id,
                    now = now,
                )
                applySwapPlan(plan, episodeId = episodeId, newAsset = assetEntity)
                // 通知播放层该节目的音频已被替换
                playbackHook.onEpisodeAudioReplaced(episodeId, assetEntity)
                return@withLock assetEntity
            }
    }
}
