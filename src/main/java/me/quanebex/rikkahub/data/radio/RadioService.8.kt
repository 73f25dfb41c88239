/*
 * Checks a radio episode's script before audio generation and finds audio already committed for a
 * task. The script is read under a lock obtained for the episode id, and it is refused if it is
 * blank or its hash differs from the expected one.
 */
package me.quanebex.rikkahub.data.radio

import kotlinx.coroutines.sync.withLock
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity

class RadioService(
    private val repository: RadioRepository,
) {
    // Reads the episode script under the episode lock and rejects it if it is blank
    // or no longer matches the hash the generation was started with.
    @Throws(RadioServiceException::class)
    suspend fun getEpisodeContentChecked(episodeId: String, expectedContentHash: String): String =
        lockFor(episodeId).withLock {
            val episode = getEpisode(episodeId)
            val content = episode.content
            if (content.isBlank()) {
                throw RadioServiceException("节目文字稿为空，无法生成音频")
            }
            if (RadioEpisodeRules.contentHash(content) != expectedContentHash) {
                // A hash mismatch raises its own exception type, separate from the blank-script
                // case.
                throw RadioEpisodeContentChangedException("节目文字稿已更新，本次生成已取消，请重新发起")
            }
            content
        }

    /**
     * Delegates straight to the repository and does not take the episode lock.
     */
    suspend fun findCommittedAudioForTask(taskId: String, contentHash: String): RadioAudioAssetEntity? =
        repository.getAssetByTaskId(taskId, contentHash)
}
