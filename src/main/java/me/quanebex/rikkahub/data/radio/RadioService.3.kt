/*
 * Wraps RadioRepository for channels, episodes and audio assets, turning missing records and
 * refused deletions into RadioServiceException. Channel deletion counts episodes, removes them one
 * by one through deleteEpisode, then deletes the channel last; read methods pass repository flows
 * through.
 */
package me.quanebex.rikkahub.data.radio

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity

class RadioService(
    private val repository: RadioRepository,
) {

    // ---------- 删除 ----------

    /**
     * 删除栏目。默认要求栏目为空（无节目）。
     *
     * @param deleteEpisodes 为 true 时一并删除该栏目下的节目。
     * @return 随栏目一并删除的节目数。
     */
    suspend fun deleteChannel(
        channelId: String,
        operatorId: String,
        operatorType: String,
        deleteEpisodes: Boolean,
    ): Int {
        val channel = getChannel(channelId)
        val total = repository.countEpisodesByChannel(channelId)
        // Fails before anything is deleted; for example, total 3 with deleteEpisodes false throws,
        // naming 3 episodes.
        if (total > 0 && !deleteEpisodes) {
            throw RadioServiceException(
                "栏目「${channel.name}」下还有 $total 期节目，请先处理节目或明确要求一并删除"
            )
        }
        var deletedCount = 0
        if (total > 0) {
            // Fetches at most 100 episodes from offset 0, each removed through deleteEpisode with
            // requestedByUser set when operatorType is "user".
            val episodes = repository.queryEpisodes(
                EpisodeQuery(channelId = channelId, offset = 0, limit = 100),
            )
            episodes.forEach {
                deleteEpisode(
                    episodeId = it.id,
                    operatorId = operatorId,
                    operatorType = operatorType,
                    reason = "所属栏目「${channel.name}」被删除",
                    requestedByUser = operatorType == "user",
                    skipMissingOk = true,
                )
                // Counted after deleteEpisode returns, so a throw stops the loop and the channel
                // row stays.
                deletedCount++
            }
        }
        // Runs after the loop; with total 0 only the channel goes and 0 is returned.
        repository.deleteChannel(channelId)
        return deletedCount
    }

    // ---------- 订阅 ----------

    fun observeChannelEpisodes(channelId: String): Flow<List<RadioEpisodeEntity>> =
        repository.observeEpisodesByChannel(channelId)

    fun observeLiked(): Flow<List<RadioEpisodeEntity>> = repository.observeLiked()

    fun observeDrafts(): Flow<List<RadioEpisodeEntity>> = repository.observeDrafts()

    // ---------- 单条 ----------

    fun observeEpisode(id: String): Flow<RadioEpisodeEntity?> =
        repository.observeEpisode(id)

    /**
     * A null from the repository becomes a RadioServiceException carrying the id.
     */
    suspend fun getEpisode(id: String): RadioEpisodeEntity =
        repository.getEpisode(id)
            ?: throw RadioServiceException("节目不存在: $id")

    fun observeAssets(episodeId: String): Flow<List<RadioAudioAssetEntity>> =
        repository.observeAssetsByEpisode(episodeId)
}
