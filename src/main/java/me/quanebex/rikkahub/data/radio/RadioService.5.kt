/*
 * Renames, deletes and publishes radio episodes, saving each change through RadioRepository and
 * notifying RadioPlaybackHook. Delete and publish run under the mutex that lockFor returns for the
 * episode id, so their read-check-write steps for one episode don't interleave. Failures surface
 * as RadioServiceException with a user-facing message.
 */
package me.quanebex.rikkahub.data.radio

import android.content.Context
import kotlinx.coroutines.sync.withLock
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeDeletionLogEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.service.voice.CallRecovery

class RadioService(
    private val context: Context,
    private val repository: RadioRepository,
    private val playbackHook: RadioPlaybackHook,
) {
    companion object

    suspend fun updateEpisodeTitle(
        episodeId: String,
        title: String,
        now: Long,
    ): RadioEpisodeEntity {
        // Trimming comes before the blank check, so "  Morning  " is stored as "Morning" while "
        // " is rejected.
        val normalizedTitle = title.trim()
        if (normalizedTitle.isBlank()) {
            throw RadioServiceException("节目标题不能为空")
        }
        val episode = getEpisode(episodeId)
        repository.updateEpisodeTitle(episodeId, normalizedTitle, now)
        playbackHook.onEpisodeTitleChanged(episodeId, normalizedTitle)
        // The result is the earlier-read episode with the new title and timestamp applied locally,
        // not a fresh read.
        return episode.copy(title = normalizedTitle, updatedAt = now)
    }

    /**
     * 删除节目：持锁通知播放端、清理音频资产、删除节目行，并写删除日志。
     */
    @OptIn(ExperimentalUuidApi::class)
    suspend fun deleteEpisode(
        episodeId: String,
        operatorId: String,
        operatorType: String,
        reason: String,
        requestedByUser: Boolean,
        skipMissingOk: Boolean = false,
    ) {
        val mutex = lockFor(episodeId)
        mutex.withLock {
            val episode = repository.getEpisode(episodeId)
            // With skipMissingOk, deleting an already-removed episode returns quietly instead of
            // throwing.
            if (episode == null) {
                // 行已不存在
                if (skipMissingOk) return@withLock
                throw RadioServiceException("节目不存在: $episodeId")
            }
            // Playback is notified first, then audio assets and the row are removed, all while the
            // lock is held.
            playbackHook.onEpisodeRemoved(episodeId)
            wipeAudioAssetsLocked(episodeId)
            repository.deleteEpisode(episodeId)
            // Title, channel and creator come from the row read before deletion, since the row is
            // already gone; requestedByUser is stored as 1 or 0.
            repository.insertDeletionLog(
                RadioEpisodeDeletionLogEntity(
                    id = Uuid.random().toString(),
                    episodeId = episodeId,
                    title = episode.title,
                    channelId = episode.channelId,
                    creatorAgentId = episode.creatorAgentId,
                    operatorId = operatorId,
                    operatorType = operatorType,
                    reason = reason,
                    requestedByUser = if (requestedByUser) 1 else 0,
                    deletedAt = System.currentTimeMillis(),
                )
            )
        }
    }

    /**
     * 发布节目：标 PUBLISHED 并设置可见性。发布前必须音频可播（[CallRecovery.isAudioFilePlayable]），
     * 否则拒绝。
     */
    suspend fun publishEpisode(
        episodeId: String,
        visibility: String = "PUBLIC",
        now: Long = System.currentTimeMillis(),
    ): RadioEpisodeEntity {
        // Visibility is checked before taking the lock, so an unsupported value fails without
        // touching the episode.
        val safeVisibility = RadioEpisodeRules.normalizeVisibility(visibility)
            ?: throw RadioServiceException("visibility 只支持 public / private")
        val mutex = lockFor(episodeId)
        return mutex.withLock {
            val episode = repository.getEpisode(episodeId)
                ?: throw RadioServiceException("节目不存在: $episodeId")
            val asset = repository.getCurrentAsset(episodeId)
            val audioFile = asset?.let { RadioAudioGenerator.resolveAudioFile(context, it.filePath) }
            // episodeExists is always true here because a missing episode already threw. playable
            // is false when there is no asset or its file cannot be resolved.
            val blockReason = RadioAudioRules.publishBlockReason(
                episodeExists = true,
                status = episode.status,
                content = episode.content,
                hasAsset = asset != null,
                assetContentHash = asset?.contentHash,
                playable = audioFile != null && CallRecovery.isAudioFilePlayable(audioFile),
                incomingContentHash = RadioEpisodeRules.contentHash(episode.content),
            )
            if (blockReason != null) {
                throw RadioServiceException(blockReason)
            }

            repository.publishEpisode(episodeId, publishedAt = now, updatedAt = now, visibility = safeVisibility)
            // Returns the pre-read episode with published status, visibility and both timestamps
            // set to now.
            episode.copy(status = "PUBLISHED", visibility = safeVisibility, updatedAt = now, publishedAt = now)
        }
    }
}
