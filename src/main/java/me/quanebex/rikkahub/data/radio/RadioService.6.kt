/*
 * Manages radio episodes for users and assistant tools on top of a repository and the settings
 * store. Episode lists can be filtered to what a viewing agent may see. Lookups by assistant name
 * first turn the name into creator ids using the current settings, then run the same query.
 * Agent-facing reads report hidden episodes as missing. Visibility changes run under a per-episode
 * lock and only in statuses the rules allow, while audio asset lookups go straight to the
 * repository.
 */
package me.quanebex.rikkahub.data.radio

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.withLock
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.data.datastore.SettingsStore

class RadioService(
  private val repository: RadioRepository,
  private val settingsStore: SettingsStore,
) {
  suspend fun updateEpisodeVisibility(
    episodeId: String,
    visibility: String,
    now: Long = System.currentTimeMillis(),
  ): RadioEpisodeEntity {
    // Normalizing happens before taking the lock, so an unsupported value fails at once without
    // reading or writing storage.
    val normalized = RadioEpisodeRules.normalizeVisibility(visibility)
      ?: throw RadioServiceException("visibility 只支持 public / private")
    // The read, the status check and the write all happen while holding the lock for this episode
    // id, so concurrent visibility updates to one episode run one after another.
    return lockFor(episodeId).withLock {
      val episode = getEpisode(episodeId)
      if (!RadioEpisodeRules.canModifyVisibility(episode.status)) {
        throw RadioServiceException("节目尚未发布，可见性在发布时通过 publish_episode 的 visibility 参数指定")
      }
      // The repository write is skipped when the stored visibility already matches.
      if (episode.visibility != normalized) {
        repository.updateEpisodeVisibility(episodeId, normalized, now)
      }
      // The result is built from the episode read earlier rather than read back from storage.
      episode.copy(visibility = normalized, updatedAt = now)
    }
  }

  /**
   * 列表查询：委托给仓库查询。
   *
   * 传入 [viewerAgentId] 时按 [RadioEpisodeRules.isVisibleToAgent] 过滤出对其可见的节目；
   * 未传入时返回全部。
   */
  suspend fun queryEpisodes(
    query: EpisodeQuery,
    viewerAgentId: String? = null,
  ): List<RadioEpisodeEntity> {
    val episodes = repository.queryEpisodes(query)
    // With no viewer, every episode from the repository is returned unfiltered.
    if (viewerAgentId == null) return episodes
    return episodes.filter {
      RadioEpisodeRules.isVisibleToAgent(it.visibility, it.creatorAgentId, viewerAgentId)
    }
  }

  /**
   * 按助手名称检索节目。
   *
   * 助手名先在内存助手列表里映射成 0 或多个 creatorIds，再合并进统一 query（走 [queryEpisodes] 的默认可见性）。
   * 名称为空时直接按原 query 查询。
   */
  suspend fun queryEpisodesByCreatorName(
    query: EpisodeQuery,
    creatorName: String?,
    viewerAgentId: String?,
  ): List<RadioEpisodeEntity> {
    if (creatorName.isNullOrBlank()) return queryEpisodes(query, viewerAgentId)
    // Names are matched against the settings flow's current value, without waiting for later
    // updates.
    val assistants = settingsStore.settingsFlow.value.assistants
    val ids = RadioEpisodeRules.resolveCreatorIdsByName(
      creatorName,
      assistants.map { it.id.toString() to it.name },
    )
    // With no matching assistant, the method returns an empty list without querying.
    if (ids.isEmpty()) return emptyList()
    return queryEpisodes(query.copy(creatorIds = ids), viewerAgentId)
  }

  /**
   * 对助手 tool 隔离 agent_id：对 [viewerAgentId] 不可见的节目一律按「不存在」处理，
   * 不暴露其存在性。
   */
  suspend fun getEpisodeForAgent(
    episodeId: String,
    viewerAgentId: String?,
  ): RadioEpisodeEntity {
    val episode = repository.getEpisode(episodeId)
      ?: throw RadioServiceException("节目不存在: $episodeId")
    // An episode that exists but is hidden throws the same message as a missing one, so callers
    // cannot tell the two apart.
    if (!RadioEpisodeRules.isVisibleToAgent(episode.visibility, episode.creatorAgentId, viewerAgentId)) {
      throw RadioServiceException("节目不存在: $episodeId")
    }
    return episode
  }

  /**
   * 用户视角的点赞标记：更新 liked 标记并返回更新后的节目。
   */
  suspend fun setEpisodeLiked(episodeId: String, liked: Boolean): RadioEpisodeEntity {
    val episode = getEpisode(episodeId)
    repository.updateEpisodeLiked(episodeId, liked)
    // Only the liked field differs from the episode read before the update.
    return episode.copy(liked = liked)
  }

  /**
   * 监听某个助手最新一期「已发布」节目的变更。
   */
  fun observeLatestPublished(agentId: String): Flow<RadioEpisodeEntity?> =
    repository.observeLatestPublishedByAgent(agentId)

  /**
   * 拉取最新一期已发布节目；[agentId] 为空时不限助手。
   *
   * [publishedAfterMs] 非空时只返回 publishedAt >= 该时间的节目。
   */
  suspend fun getLatestPublishedEpisode(
    agentId: String?,
    publishedAfterMs: Long? = null,
  ): RadioEpisodeEntity? {
    val episode = if (agentId != null) {
      repository.getLatestPublishedByAgent(agentId)
    } else {
      repository.getLatestPublished()
    } ?: return null
    // A missing publishedAt counts as 0, so with publishedAfterMs = 1000 an episode without a
    // publish time gives null.
    if (publishedAfterMs != null && (episode.publishedAt ?: 0L) < publishedAfterMs) return null
    return episode
  }

  // ========== 资产 ==========

  suspend fun getCurrentAudioAsset(episodeId: String): RadioAudioAssetEntity? {
    return repository.getCurrentAsset(episodeId)
  }

  suspend fun getBackupAudioAsset(episodeId: String): RadioAudioAssetEntity? {
    return repository.getBackupAsset(episodeId)
  }

}
