/*
 * Wraps the channel, episode, audio asset and deletion log DAOs, and almost every method passes a
 * single call straight through. Observe methods hand back the DAO's Flow unchanged, while suspend
 * methods each run one DAO call and hold no state beyond the four DAO references. queryEpisodes is
 * the only method with its own logic: it loads rows, then filters, sorts and pages them in memory.
 * No method here spans several tables, so a caller that deletes an episode and also wants its
 * assets removed or a log entry written makes those calls itself.
 */
package me.quanebex.rikkahub.data.radio

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.RadioAudioAssetDao
import me.quanebex.rikkahub.core.data.db.dao.RadioChannelDao
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDao
import me.quanebex.rikkahub.core.data.db.dao.RadioEpisodeDeletionLogDao
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeDeletionLogEntity

/**
 * 电台 DAO 的领域层封装。
 */
class RadioRepository(
    private val channelDao: RadioChannelDao,
    private val episodeDao: RadioEpisodeDao,
    private val assetDao: RadioAudioAssetDao,
    private val deletionLogDao: RadioEpisodeDeletionLogDao,
) {

    // ========== channel ==========

    fun observeChannels(): Flow<List<me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity>> =
        channelDao.observeAll()

    fun observeChannel(id: String): Flow<me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity?> =
        channelDao.observeById(id)

    suspend fun getChannel(id: String) = channelDao.getById(id)
    suspend fun getAllChannels() = channelDao.getAll()
    suspend fun upsertChannel(channel: me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity) {
        channelDao.upsert(channel)
    }

    /**
     * Only the channel delete is issued here; removing that channel's episodes is the separate
     * deleteEpisodesByChannel call.
     */
    suspend fun deleteChannel(id: String) {
        channelDao.deleteById(id)
    }

    // ========== episode ==========

    fun observeEpisodesByChannel(channelId: String): Flow<List<me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity>> =
        episodeDao.observeByChannel(channelId)

    fun observeLiked(): Flow<List<me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity>> =
        episodeDao.observeLiked()

    fun observeDrafts(): Flow<List<me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity>> =
        episodeDao.observeDrafts()

    fun observeEpisode(id: String): Flow<me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity?> =
        episodeDao.observeById(id)

    suspend fun getEpisode(id: String) = episodeDao.getById(id)
    suspend fun upsertEpisode(episode: me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity) {
        episodeDao.upsert(episode)
    }

    suspend fun countEpisodesByChannel(channelId: String) = episodeDao.countByChannel(channelId)

    suspend fun updateEpisodeTitle(id: String, title: String, updatedAt: Long) {
        episodeDao.updateTitle(id, title, updatedAt)
    }

    suspend fun updateEpisodeContent(id: String, content: String, updatedAt: Long) {
        episodeDao.updateContent(id, content, updatedAt)
    }

    suspend fun publishEpisode(id: String, publishedAt: Long, updatedAt: Long, visibility: String) {
        episodeDao.publish(id, publishedAt, updatedAt, visibility)
    }

    suspend fun updateEpisodeVisibility(id: String, visibility: String, updatedAt: Long) {
        episodeDao.updateVisibility(id, visibility, updatedAt)
    }

    suspend fun updateEpisodeLiked(id: String, liked: Int) {
        episodeDao.updateLiked(id, liked)
    }

    suspend fun getLatestPublished() = episodeDao.getLatestPublished()
    suspend fun getLatestPublishedByAgent(agentId: String) =
        episodeDao.getLatestPublishedByAgent(agentId)

    fun observeLatestPublishedByAgent(agentId: String): Flow<me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity?> =
        episodeDao.observeLatestPublishedByAgent(agentId)

    suspend fun deleteEpisode(id: String) {
        episodeDao.deleteById(id)
    }

    suspend fun deleteEpisodesByChannel(channelId: String) {
        episodeDao.deleteByChannel(channelId)
    }

    /**
     * 在 Kotlin 侧应用筛选。
     */
    suspend fun queryEpisodes(query: EpisodeQuery): List<me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity> {
        // Loads every episode of the channel, or every episode at all when channelId is null, into
        // memory. All the filtering, sorting and paging below works on this list, so the cost
        // grows with the size of the table, not with the page size.
        var rows = query.channelId?.let { episodeDao.getByChannel(it) } ?: episodeDao.getAll()
        // An empty creatorAgentIds list counts as no agent filter, the same as null; it does not
        // match nothing.
        query.creatorAgentIds?.takeIf { it.isNotEmpty() }?.let { ids ->
            rows = rows.filter { it.creatorAgentId in ids }
        }
        // A null status keeps every status; a non-null status keeps only rows whose status is
        // exactly equal.
        query.status?.let { s -> rows = rows.filter { it.status == s } }
        // A blank title query is skipped. Otherwise titles are matched by case-insensitive
        // substring, so "news" matches "Morning News".
        query.titleQuery?.takeIf { it.isNotBlank() }?.let { needle ->
            rows = rows.filter { it.title.contains(needle, ignoreCase = true) }
        }
        rows = when (query.sortBy) {
            EpisodeSort.CREATED_DESC -> rows.sortedByDescending { it.createdAt }
            EpisodeSort.CREATED_ASC -> rows.sortedBy { it.createdAt }
            // A null publishedAt is treated as 0, which puts unpublished episodes after any
            // episode with a positive publish time. Ties are broken by the newest createdAt.
            EpisodeSort.PUBLISHED_DESC -> rows.sortedWith(
                compareByDescending<me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity> { it.publishedAt ?: 0L }
                    .thenByDescending { it.createdAt }
            )
            // This is plain String ordering by character code, so "Zebra" sorts before "apple".
            EpisodeSort.TITLE_ASC -> rows.sortedBy { it.title }
        }
        // Page size is clamped to 1..100 and page to at least 0. For example, page 2 with pageSize
        // 500 becomes size 100, drops 200 rows and returns rows 200 to 299. A page past the end
        // returns an empty list.
        val safeSize = query.pageSize.coerceIn(1, 100)
        val safePage = query.page.coerceAtLeast(0)
        return rows.drop(safePage * safeSize).take(safeSize)
    }

    // ========== audio asset ==========

    fun observeAssetsByEpisode(episodeId: String): Flow<List<RadioAudioAssetEntity>> =
        assetDao.observeByEpisode(episodeId)

    suspend fun getAssetsByEpisode(episodeId: String): List<RadioAudioAssetEntity> =
        assetDao.getByEpisode(episodeId)

    suspend fun getAsset(id: String): RadioAudioAssetEntity? = assetDao.getById(id)
    suspend fun getCurrentAsset(episodeId: String): RadioAudioAssetEntity? =
        assetDao.getCurrent(episodeId)

    suspend fun getBackupAsset(episodeId: String): RadioAudioAssetEntity? =
        assetDao.getBackup(episodeId)

    /** 按 (taskId, contentHash) 查现有 asset。 */
    suspend fun getAssetByTaskId(
        taskId: String,
        contentHash: String,
    ): RadioAudioAssetEntity? = assetDao.getByTaskId(taskId, contentHash)

    suspend fun upsertAsset(asset: RadioAudioAssetEntity) {
        assetDao.upsert(asset)
    }

    suspend fun updateAssetStatus(id: String, status: String, expiresAt: Long?) {
        assetDao.updateStatus(id, status, expiresAt)
    }

    suspend fun deleteAsset(id: String) {
        assetDao.deleteById(id)
    }

    suspend fun deleteAssetsByEpisode(episodeId: String) {
        assetDao.deleteByEpisode(episodeId)
    }

    suspend fun getAllAssets(): List<RadioAudioAssetEntity> = assetDao.getAll()

    /**
     * The caller supplies now, so the cutoff is whatever value it passes; this method reads no
     * clock itself.
     */
    suspend fun getExpiredBackups(now: Long): List<RadioAudioAssetEntity> =
        assetDao.getExpiredBackups(now)

    // ========== deletion log ==========

    suspend fun insertDeletionLog(log: RadioEpisodeDeletionLogEntity) {
        deletionLogDao.insert(log)
    }

    /**
     * Unlike the paging in queryEpisodes, limit and offset are passed to the DAO without clamping.
     */
    suspend fun getRecentDeletionLogs(limit: Int, offset: Int): List<RadioEpisodeDeletionLogEntity> =
        deletionLogDao.getRecent(limit, offset)
}
