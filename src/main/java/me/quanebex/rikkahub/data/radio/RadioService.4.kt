/*
 * Creates and edits radio episodes through RadioRepository, and tells RadioPlaybackHook when
 * synthesized audio is discarded. Both edit paths work under a lock from lockFor. When the script
 * changes, they check RadioEpisodeRules.canModifyContent, call wipeAudioAssetsLocked, write the
 * episode, and only then notify the hook.
 */
package me.quanebex.rikkahub.data.radio

import kotlin.uuid.Uuid
import kotlinx.coroutines.sync.withLock
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity

/** 节目单 / 节目的生命周期操作。 */
class RadioService(
    private val repository: RadioRepository,
    private val playbackHook: RadioPlaybackHook,
) {
    companion object

    /**
     * 新建（[episodeId] 为 null）或修改节目。新节目落 DRAFT；文字稿有变化时需状态允许改稿，
     * 先清已合成音频再写回，并通知播放端音频已替换。
     */
    suspend fun saveEpisode(
        channelId: String,
        title: String,
        content: String,
        creatorAgentId: String?,
        episodeId: String?,
        now: Long,
    ): RadioEpisodeEntity {
        val cleanTitle = title.trim()
        if (cleanTitle.isBlank()) throw RadioServiceException("节目标题不能为空")
        // The channel is resolved before any lock is taken. The new episode uses channel.id rather
        // than the raw argument.
        val channel = getChannel(channelId)
        // New episodes have no id yet, so the lock is keyed by channel and time. For example,
        // channel "c1" at now=1000 gives "new:c1:1000", and only creations with that same pair
        // share a lock.
        val lock = lockFor(episodeId ?: "new:$channelId:$now")
        return lock.withLock {
            if (episodeId == null) {
                val entity = RadioEpisodeEntity(
                    id = Uuid.random().toString(),
                    channelId = channel.id,
                    title = cleanTitle,
                    content = content,
                    creatorAgentId = creatorAgentId,
                    status = "DRAFT",
                    createdAt = now,
                    updatedAt = now,
                )
                repository.upsertEpisode(entity)
                entity
            } else {
                val episode = repository.getEpisode(episodeId)
                    ?: throw RadioServiceException("要更新的节目不存在: $episodeId")
                // A title-only edit skips the status check, so it is allowed in any status.
                val contentChanged = content != episode.content
                if (contentChanged) {
                    if (!RadioEpisodeRules.canModifyContent(episode.status)) {
                        throw RadioServiceException("节目已发布，不允许修改文字稿")
                    }
                    // Audio is wiped before the write so the new text is never stored beside audio
                    // made from the old text.
                    wipeAudioAssetsLocked(episode.id)
                }
                val updated = episode.copy(
                    title = cleanTitle,
                    content = if (contentChanged) content else episode.content,
                    updatedAt = now,
                )
                repository.upsertEpisode(updated)
                if (contentChanged) {
                    // The hook fires only after the write succeeds, with null as its second
                    // argument.
                    playbackHook.onEpisodeAudioReplaced(episode.id, null)
                }
                updated
            }
        }
    }

    /** 修改文字稿：仅当文稿有变化才清除已合成音频；文字稿总会写回。 */
    @Throws(RadioServiceException::class)
    suspend fun updateEpisodeContent(
        episodeId: String,
        content: String,
        now: Long = System.currentTimeMillis(),
    ): RadioEpisodeEntity {
        val lock = lockFor(episodeId)
        return lock.withLock {
            val episode = getEpisode(episodeId)
            // Unlike saveEpisode, the status is checked even when the text is unchanged.
            if (!RadioEpisodeRules.canModifyContent(episode.status)) {
                throw RadioServiceException("节目已发布，不允许修改文字稿")
            }
            val contentChanged = content != episode.content
            if (contentChanged) {
                wipeAudioAssetsLocked(episodeId)
            }
            repository.updateEpisodeContent(episodeId, content, now)
            if (contentChanged) {
                playbackHook.onEpisodeAudioReplaced(episodeId, null)
            }
            // Returns the earlier read with the new fields copied in, instead of reading the
            // episode back.
            episode.copy(content = content, updatedAt = now)
        }
    }

}
