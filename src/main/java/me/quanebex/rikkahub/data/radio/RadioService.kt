/*
 * Manages radio channels and the background generation of episode audio. requestAudioGeneration
 * launches one coroutine per episode on the app scope and records it in generationJobs. Progress
 * is published through generatingEpisodes and failures through generationErrors. The coroutine's
 * finally block clears both the job entry and the progress entry, so cancelAudioGeneration only
 * has to cancel. ensureDefaultChannels seeds two channels, but only into an empty database.
 */
package me.quanebex.rikkahub.data.radio

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeDeletionLogEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.data.ai.TtsVoiceResolver
import me.quanebex.rikkahub.data.ai.mimoEffectiveVoiceId
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.service.media.PlaybackItem
import me.quanebex.rikkahub.service.media.PlaybackSourceType
import me.quanebex.rikkahub.service.voice.CallRecovery
import me.quanebex.tts.provider.TTSProviderSetting

// ---------- 服务 ----------

@OptIn(ExperimentalUuidApi::class)
class RadioService(
    private val context: Context,
    private val repository: RadioRepository,
    private val settingsStore: SettingsStore,
    private val audioGenerator: RadioAudioGenerator,
    private val playbackHook: RadioPlaybackHook = NoOpRadioPlaybackHook,
    /** 应用作用域。为 null 时音频生成不可用。 */
    private val appScope: AppScope? = null,
    private val audioFiles: RadioAudioFileStore = RadioAudioFileStore(context),
    private val cacheDir: File = context.cacheDir,
    private val generatedAudioDir: File = RadioAudioGenerator.audioDir(context),
) {
    
    // ---------- 并发：按节目 ID 加锁 ----------
    private val episodeLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * computeIfAbsent hands every caller with the same episode ID the same Mutex, creating it on
     * first use; entries are never removed here.
     */
    private fun lockFor(episodeId: String): Mutex = episodeLocks.computeIfAbsent(episodeId) { Mutex() }

    // ---------- 音频生成异步化（异步执行 + 可观察） ----------
    /** 音频正在后台生成中的节目 ID 集合 */
    private val _generatingEpisodes = MutableStateFlow<Set<String>>(emptySet())
    val generatingEpisodes: StateFlow<Set<String>> = _generatingEpisodes.asStateFlow()

    /** 音频生成错误（episodeId -> 错误信息） */
    private val _generationErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val generationErrors: StateFlow<Map<String, String>> = _generationErrors.asStateFlow()

    /** 正在进行的音频生成 Job（按节目 ID），用于取消/防止重复启动 */
    private val generationJobs = ConcurrentHashMap<String, Job>()

    /** 清除某期节目的生成错误提示 */
    fun clearGenerationError(episodeId: String) {
        _generationErrors.update { it - episodeId }
    }

    /**
     * 异步发起音频生成：在应用作用域后台执行，立即返回不阻塞；
     * 同一节目已有生成任务在跑时忽略。
     *
     * 进度通过 [generatingEpisodes] 反映，失败信息写入 [generationErrors]。
     */
    fun requestAudioGeneration(
        episodeId: String,
        voiceProviderId: Uuid?,
        voiceId: String?,
    ) {
        // 应用作用域不可用时音频生成不可用
        val scope = appScope ?: return
        // 已有生成任务在进行中，忽略重复触发
        val existing = generationJobs[episodeId]
        // Checking isActive rather than mere presence lets a finished job still left in the map be
        // replaced by a new request.
        if (existing != null && existing.isActive) return
        _generatingEpisodes.update { it + episodeId }
        // A new attempt drops the previous attempt's error, so no stale failure shows while
        // generating.
        _generationErrors.update { it - episodeId }
        val job = scope.launch(Dispatchers.IO, start = CoroutineStart.LAZY) {
            try {
                // 15 × 60,000 ms = 900,000 ms, i.e. 15 minutes; expiry throws a
                // TimeoutCancellationException, which the next catch treats as cancellation.
                withTimeout(15 * 60_000L) {
                    generateAudioForEpisode(episodeId, voiceProviderId, voiceId)
                }
            } catch (e: CancellationException) {
                // 取消（包括超时）不记为错误
            } catch (e: Exception) {
                // A RadioServiceException's message is shown as is; any other exception gets a
                // prefixed message, falling back to the class name when its message is null.
                _generationErrors.update {
                    it + (episodeId to ((e as? RadioServiceException)?.message
                        ?: "音频生成失败：${e.message ?: e.javaClass.simpleName}"))
                }
            } finally {
                // Runs on success, failure and cancellation alike, which is why
                // cancelAudioGeneration can leave cleanup to this block.
                if (generationJobs.remove(episodeId, coroutineContext[Job])) {
                    _generatingEpisodes.update { it - episodeId }
                }
            }
        }
        generationJobs[episodeId] = job
        job.start()
    }

    private suspend fun generateAudioForEpisode(
        episodeId: String,
        assistantProviderId: Uuid?,
        assistantVoiceSettingJson: String?,
    ): GenerateAudioOutcome =
        RadioServiceAudioGenerationJob(this, episodeId, assistantProviderId, assistantVoiceSettingJson).generate()

    /** 取消某期节目正在进行的后台音频生成（用户主动取消操作） */
    fun cancelAudioGeneration(episodeId: String) {
        generationJobs[episodeId]?.cancel()
        // 状态由生成协程的 finally 清理
    }

    // ---------- 默认频道（首次启动预置） ----------

    /**
     * 仅在数据库中没有任何频道时，预置两个默认频道并写入数据库；
     * 已有频道则不做任何写入。
     */
    suspend fun ensureDefaultChannels(now: Long = System.currentTimeMillis()) {
        // Any existing channel, even one the user created, skips seeding entirely.
        if (repository.getAllChannels().isNotEmpty()) return
        val defaults = listOf(
            "早安频道" to "你是「早安频道」的主播。以轻快、温暖的语气创作一期 3 分钟左右的早安电台节目：先向听众道一声早安，再用一两句话开启新的一天（正向但不鸡汤），分享一条简短实用的生活小建议，最后预告今天会一直陪伴在身边。口语化表达，适合清晨收听，避免过度煽情。",
            "晚安频道" to "你是「晚安频道」的主播。以舒缓、温柔的语气创作一期 3 分钟左右的晚安电台节目：轻轻回顾今天的一两个小片段，引导听众做一次放松（深呼吸或温暖的想象），用一句安稳的祝福收尾。语速放缓，用词柔和，营造睡前的安心感。",
        )
        // The list index becomes sortIndex, so the morning channel sorts before the evening one;
        // both share the same timestamp.
        defaults.forEachIndexed { index, (name, prompt) ->
            repository.upsertChannel(
                RadioChannelEntity(
                    id = Uuid.random().toString(),
                    name = name,
                    description = "预置栏目，可自由修改或删除",
                    systemPrompt = prompt,
                    creatorId = "user",
                    sortOrder = index,
                    createdAt = now,
                    updatedAt = now,
                )
            )
        }
    }

    // ---------- 查询 ----------

    fun observeChannels(): Flow<List<RadioChannelEntity>> = repository.observeChannels()
    /**
     * Both observers forward the repository's flows without extra filtering.
     */
    fun observeChannel(id: String): Flow<RadioChannelEntity?> = repository.observeChannel(id)

    companion object {
        private const val TAG = "RadioService"
    }

    /*
     * Manages radio channels through the repository: it lists channels with episode counts, looks one
     * up, and creates or partially updates them. Create and update build the full entity in memory,
     * write it with upsert and return that same object. A lookup that finds nothing raises
     * RadioServiceException, which updateChannel relies on before copying.
     */
    // --- Channels ---

    /** 列出所有栏目及其各自的节目数量。 */
    suspend fun getAllChannelsWithCounts(): List<Pair<RadioChannelEntity, Int>> =
        repository.getAllChannels().map { channel ->
            channel to repository.countEpisodesByChannel(channel.id)
        }

    /**
     * A missing channel becomes RadioServiceException instead of a null result.
     */
    suspend fun getChannel(id: String): RadioChannelEntity =
        repository.getChannel(id) ?: throw RadioServiceException("栏目不存在: $id")

    /**
     * 创建栏目。icon 默认 null，不在创建时自动分配。
     */
    suspend fun createChannel(
        name: String,
        description: String,
        systemPrompt: String,
        creatorId: String,
        icon: String? = null,
        now: Long = System.currentTimeMillis())
        : RadioChannelEntity {
        val trimmedName = name.trim()
        // The name is trimmed before the blank check, so "  " is rejected and " News " is stored
        // as "News".
        if (trimmedName.isBlank()) throw RadioServiceException("栏目名称不能为空")

        val entity = RadioChannelEntity(
            id = Uuid.random().toString(),
            name = trimmedName,
            description = description.trim(),
            systemPrompt = systemPrompt,
            creatorId = creatorId,
            icon = icon,
            sortOrder = nextSortOrder(),
            createdAt = now,
            updatedAt = now)
        repository.upsertChannel(entity)
        return entity
    }

    suspend fun updateChannel(
        channelId: String,
        name: String? = null,
        description: String? = null,
        systemPrompt: String? = null,
        icon: String? = null,
        now: Long = System.currentTimeMillis()
    ): RadioChannelEntity {
        val existing = getChannel(channelId)
        // A null argument keeps the existing value, but a name that trims to blank throws: name =
        // " " fails, while name = null keeps the old name.
        val updated = existing.copy(
            name = name?.trim()?.takeIf { it.isNotBlank() }
                ?: name?.let { throw RadioServiceException("栏目名称不能为空") }
                ?: existing.name,
            description = description?.trim() ?: existing.description,
            systemPrompt = systemPrompt ?: existing.systemPrompt,
            icon = icon ?: existing.icon,
            updatedAt = now)
        repository.upsertChannel(updated)
        return updated
    }

    /*
     * Wraps RadioRepository for channels, episodes and audio assets, turning missing records and
     * refused deletions into RadioServiceException. Channel deletion counts episodes, removes them one
     * by one through deleteEpisode, then deletes the channel last; read methods pass repository flows
     * through.
     */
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
            // Fetches episodes in batches of 100 from offset 0 until none remain, each removed
            // through deleteEpisode with requestedByUser set when operatorType is "user".
            while (true) {
                val episodes = repository.queryEpisodes(
                    EpisodeQuery(channelId = channelId, page = 0, pageSize = 100),
                )
                if (episodes.isEmpty()) break
                episodes.forEach {
                    deleteEpisode(
                        episodeId = it.id,
                        operatorId = operatorId,
                        operatorType = operatorType,
                        reason = "所属栏目「${channel.name}」被删除",
                        requestedByUser = operatorType == "user",
                        skipMissingOk = true,
                    )
                    // Counted after deleteEpisode returns, so a throw stops the loop and the
                    // channel row stays.
                    deletedCount++
                }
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

    /*
     * Creates and edits radio episodes through RadioRepository, and tells RadioPlaybackHook when
     * synthesized audio is discarded. Both edit paths work under a lock from lockFor. When the script
     * changes, they check RadioEpisodeRules.canModifyContent, call wipeAudioAssetsLocked, write the
     * episode, and only then notify the hook.
     */
    /** 节目单 / 节目的生命周期操作。 */
    /**
     * 新建（[episodeId] 为 null）或修改节目。新节目落 DRAFT；文字稿有变化时需状态允许改稿，
     * 先清已合成音频再写回，并通知播放端音频已替换。
     */
    suspend fun saveEpisode(
        channelId: String,
        title: String,
        content: String,
        creatorAgentId: String,
        episodeId: String?,
        now: Long = System.currentTimeMillis(),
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

    /*
     * Renames, deletes and publishes radio episodes, saving each change through RadioRepository and
     * notifying RadioPlaybackHook. Delete and publish run under the mutex that lockFor returns for the
     * episode id, so their read-check-write steps for one episode don't interleave. Failures surface
     * as RadioServiceException with a user-facing message.
     */
    suspend fun updateEpisodeTitle(
        episodeId: String,
        title: String,
        now: Long = System.currentTimeMillis(),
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
                    episodeTitle = episode.title,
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
                episodeStatus = episode.status,
                content = episode.content,
                currentAssetExists = asset != null,
                currentAssetContentHash = asset?.contentHash,
                currentFilePlayable = audioFile != null && CallRecovery.isAudioFilePlayable(audioFile),
                contentHash = RadioEpisodeRules.contentHash(episode.content),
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

    /*
     * Manages radio episodes for users and assistant tools on top of a repository and the settings
     * store. Episode lists can be filtered to what a viewing agent may see. Lookups by assistant name
     * first turn the name into creator ids using the current settings, then run the same query.
     * Agent-facing reads report hidden episodes as missing. Visibility changes run under a per-episode
     * lock and only in statuses the rules allow, while audio asset lookups go straight to the
     * repository.
     */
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
        return queryEpisodes(query.copy(creatorAgentIds = ids), viewerAgentId)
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
        repository.updateEpisodeLiked(episodeId, if (liked) 1 else 0)
        // Only the liked field differs from the episode read before the update.
        return episode.copy(liked = if (liked) 1 else 0)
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

    /*
     * Generates the official audio for a radio episode while holding the lock that lockFor returns for
     * that episode. The run rechecks the script, resolves a TTS voice, and synthesizes the audio in
     * chunks into a new file. It then checks that the file plays and stores it as the episode's
     * current asset. Older assets are rearranged through a swap plan, and the playback layer is told
     * about the new audio.
     */
    /** 对节目生成正式音频。 */
    suspend fun generateEpisodeAudio(
        episodeId: String,
        assistantProviderId: Uuid?,
        assistantVoiceSettingJson: String?,
        expectedContentHash: String? = null,
        now: Long = System.currentTimeMillis(),
    ): GenerateAudioOutcome = lockFor(episodeId).withLock {
        val episode = getEpisode(episodeId)
        val content = episode.content
        // A blank script fails here, before any voice resolution or file work happens.
        if (content.isBlank()) throw RadioServiceException("节目文字稿为空，无法生成音频")
        // 锁内复校正文哈希。
        if (expectedContentHash != null &&
            RadioEpisodeRules.contentHash(content) != expectedContentHash
        ) {
            // When expectedContentHash is null the check is skipped, and whatever text is stored
            // now gets voiced.
            throw RadioEpisodeContentChangedException("节目文字稿已更新，本次生成已取消，请重新发起")
        }
        val settings = settingsStore.settingsFlow.value
        // 显式传入的助理配置只作为该助理 TTS provider 的覆盖；其余继续走全局 TTS 默认链。
        val overrides = if (
            assistantVoiceSettingJson != null &&
            assistantVoiceSettingJson.isNotBlank() &&
            assistantProviderId != null
        ) {
            // For example, provider id P with non-blank JSON gives the map {"P" to json}. A null
            // id or blank JSON gives an empty map, so only the global defaults apply.
            mapOf(assistantProviderId.toString() to assistantVoiceSettingJson)
        } else {
            emptyMap()
        }
        val voice = TtsVoiceResolver.resolve(
            settings = settings,
            assistantProviderId = assistantProviderId,
            assistantVoiceSettings = overrides,
        )
        val providerSetting = voice.providerSetting
            ?: throw RadioServiceException("没有可用的语音服务 Provider，请先在语音服务设置中配置")
        // A single random id names the asset, the final .m4a file and the temporary work folder,
        // so separate runs never share paths.
        val assetId = Uuid.random().toString()
        val finalFile = File(RadioAudioGenerator.audioDir(context), "$assetId.m4a")
        finalFile.parentFile?.mkdirs()
        val workDir = File(RadioAudioGenerator.audioDir(context), "tmp/sync_$assetId")
        val generation = try {
            // 生成被取消时删除输出文件。
            audioGenerator.generateChunked(
                content = content,
                providerSetting = providerSetting,
                providerId = providerSetting.id.toString(),
                workDir = workDir,
                outFile = finalFile,
            )
        } catch (error: CancellationException) {
            // Rethrowing after deleting the partial file keeps coroutine cancellation working. The
            // finally block clears the work folder on every path, and runCatching swallows any
            // errors from that cleanup.
            finalFile.delete()
            throw error
        } finally {
            runCatching { audioGenerator.cleanupWorkDir(workDir) }
        }
        val success = when (generation) {
            is RadioAudioGenerator.Result.Failure -> {
                // A generator failure removes the output and passes the generator's reason to the
                // caller as the error message.
                finalFile.delete()
                throw RadioServiceException(generation.reason)
            }
            is RadioAudioGenerator.Result.Success -> generation
        }
        // The playability check uses success.file, and a file that fails the check is deleted so
        // no unusable audio is left behind.
        if (!CallRecovery.isAudioFilePlayable(success.file)) {
            success.file.delete()
            throw RadioServiceException("生成的音频文件校验失败，请重试")
        }
        val newAsset = RadioAudioAssetEntity(
            id = assetId,
            episodeId = episodeId,
            filePath = relativeAudioPath(success.file),
            providerId = providerSetting.id.toString(),
            voiceId = extractVoiceId(providerSetting),
            durationMs = success.durationMs,
            fileSize = success.file.length(),
            status = "CURRENT",
            contentHash = RadioEpisodeRules.contentHash(content),
            createdAt = now,
        )
        // Both old assets are read under the same lock, so the plan works from a consistent view
        // of the episode.
        val oldCurrent = repository.getCurrentAsset(episodeId)
        val oldBackup = repository.getBackupAsset(episodeId)
        val plan = RadioAudioRules.planRegenerationSwap(
            newAssetId = newAsset.id,
            newContentHash = newAsset.contentHash,
            currentAssetId = oldCurrent?.id,
            currentContentHash = oldCurrent?.contentHash,
            backupAssetId = oldBackup?.id,
            now = now,
        )
        // 按替换计划切换当前与备份资产。
        applySwapPlan(plan, episodeId, newAsset)
        // 通知播放层音频已替换。
        playbackHook.onEpisodeAudioReplaced(episodeId, newAsset)
        // voice.fallbackNotice is passed back to the caller with the new asset.
        GenerateAudioOutcome(newAsset, voice.fallbackNotice)
    }

    /*
     * Checks a radio episode's script before audio generation and finds audio already committed for a
     * task. The script is read under a lock obtained for the episode id, and it is refused if it is
     * blank or its hash differs from the expected one.
     */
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

    /*
     * Commits a generated audio file as an episode's new current audio asset. It runs under a
     * per-episode mutex from lockFor, so commits for one episode happen one at a time. Inside the lock
     * it first returns any asset already recorded for the task and hash. Otherwise it rejects blank or
     * changed episode text and unplayable files, builds the asset, and reads the current and backup
     * assets to plan and apply the slot swap. The playback hook is told only after the swap has been
     * applied.
     */
    // Commits a generated episode audio file: it takes the episode lock, reuses an existing asset when
    // one exists, checks the episode text and the audio file, then swaps the audio in and notifies the
    // playback hook.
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
                    filePath = relativeAudioPath(audioFile),
                    providerId = providerId,
                    voiceId = voiceId,
                    durationMs = durationMs,
                    fileSize = audioFile.length(),
                    status = "CURRENT",
                    contentHash = contentHash,
                    createdAt = now,
                    taskId = taskId,
                )
                // Current and backup are read inside the lock, so another commit for this episode
                // cannot change them between this read and applySwapPlan.
                val currentBefore = repository.getCurrentAsset(episodeId)
                val backupBefore = repository.getBackupAsset(episodeId)
                val plan = RadioAudioRules.planRegenerationSwap(
                    newAssetId = assetEntity.id,
                    newContentHash = assetEntity.contentHash,
                    currentAssetId = currentBefore?.id,
                    currentContentHash = currentBefore?.contentHash,
                    backupAssetId = backupBefore?.id,
                    now = now,
                )
                applySwapPlan(plan, episodeId = episodeId, newAsset = assetEntity)
                // 通知播放层该节目的音频已被替换
                playbackHook.onEpisodeAudioReplaced(episodeId, assetEntity)
                return@withLock assetEntity
            }
    }

    /*
     * Manages radio episode audio assets: it restores an episode's backup audio as its current audio,
     * deletes expired backups and unreferenced files, and resolves creator names and asset files. A
     * restore checks that the backup file is playable, applies a swap plan from RadioAudioRules, then
     * hands the re-read current asset to the playback hook.
     */
    /**
     * 把该 episode 的备用音频恢复为当前音频。
     * - 备用文件不可播放即清理并抛错。
     * - 替换后把新的当前资产交给播放链。
     */
    suspend fun restoreBackupAudio(episodeId: String, now: Long = System.currentTimeMillis()): RadioAudioAssetEntity {
        // Runs the whole read, check and swap sequence under the lock returned for this episode
        // id.
        return lockFor(episodeId).withLock {
            val backup = repository.getBackupAsset(episodeId)
                ?: throw RadioServiceException("节目没有备用音频")
            val file = RadioAudioGenerator.resolveAudioFile(context, backup.filePath)
            // An unplayable backup is deleted, file and row, before the error is thrown, so a
            // retry reports that no backup exists.
            if (!CallRecovery.isAudioFilePlayable(file)) {
                deleteAssetWithFile(backup)
                throw RadioServiceException("备用音频文件已失效，已被清理")
            }
            val current = repository.getCurrentAsset(episodeId)
            applySwapPlan(RadioAudioRules.planRestoreSwap(backup.id, current?.id, now), episodeId)
            // Re-read after the swap so the hook gets the asset as stored, not the pre-swap row.
            val restored = repository.getCurrentAsset(episodeId)
            playbackHook.onEpisodeAudioReplaced(episodeId, restored)
            // The return value is a local copy of the old backup row, relabelled, not a fresh
            // read.
            backup.copy(status = "CURRENT", expiresAt = null)
        }
    }

    /** 清理过期 BACKUP（文件 + DB）。 */
    suspend fun cleanupExpiredBackups(now: Long = System.currentTimeMillis()): Int {
        val expired = repository.getExpiredBackups(now)
        expired.forEach { asset ->
            runCatching { deleteAssetWithFile(asset) }
                .onFailure { Log.w(TAG, "清理过期备用音频失败: ${asset.id}", it) }
        }
        // Counts every expired backup found, including ones whose deletion failed.
        return expired.size
    }

    /** 删除音频目录下没有任何资产引用的孤儿文件。 */
    suspend fun cleanupOrphanFiles(now: Long = System.currentTimeMillis()): Int {
        val dir = RadioAudioGenerator.audioDir(context)
        if (!dir.exists()) return 0
        // Matches by file name only, ignoring directories in stored paths.
        val knownNames = repository.getAllAssets().map { File(it.filePath).name }.toSet()
        var deleted = 0
        dir.listFiles()?.forEach { file ->
            val isOrphan = file.name !in knownNames
            // If lastModified fails it yields 0, and the file is skipped; a file 25 hours old
            // gives 90,000,000 ms, which exceeds 86,400,000 and is deleted.
            val stale = runCatching { file.lastModified() }.getOrDefault(0L)
            // 只清理 > 24h 的孤儿文件
            if (isOrphan && stale > 0 && now - stale > 24 * 60 * 60 * 1000L) {
                if (file.delete()) deleted++
            }
        }
        return deleted
    }

    suspend fun resolveCreatorName(creatorId: String): String {
        // A blank id gives "unknown"; "user" is returned unchanged.
        if (creatorId == "user" || creatorId.isBlank()) return if (creatorId.isBlank()) "unknown" else creatorId
        val uuid = runCatching { kotlin.uuid.Uuid.parse(creatorId) }.getOrNull() ?: return creatorId
        // Ids that are not UUIDs, or match no assistant in the current settings snapshot, fall
        // back to the raw id.
        return getAssistantById(settingsStore.settingsFlow.value, uuid)?.name ?: creatorId
    }

    fun resolveAssetFile(asset: RadioAudioAssetEntity): File =
        RadioAudioGenerator.resolveAudioFile(context, asset.filePath)

    /*
     * Builds playable items from radio episodes and their stored audio copies, and deletes or swaps
     * those copies while keeping database rows and local files in step. buildPlaybackItem checks three
     * things in turn: the episode is published, it has a current asset, and that asset's file exists.
     * Every delete goes through deleteAssetWithFile, which removes the file before the row.
     * applySwapPlan runs in a fixed order: deletes first, then the upsert of the new copy, then status
     * changes.
     */
    enum class AudioDeleteTarget {
        CURRENT,   // 仅当前副本
        BACKUP,    // 仅备选副本
        ALL,       // 当前 + 全部备选
    }

    suspend fun buildPlaybackItem(episodeId: String): PlaybackItem? {
        val episode = repository.getEpisode(episodeId) ?: return null
        // Any status other than PUBLISHED gives null, so drafts and other states never reach
        // playback.
        if (episode.status != "PUBLISHED") return null
        val asset = repository.getCurrentAsset(episodeId) ?: return null
        val file = resolveAssetFile(asset)
        // An asset row whose file has gone missing yields null rather than an item the player
        // cannot open.
        if (!file.exists()) return null
        // The MIME type comes from the extension alone, ignoring case: "ep.WAV" gives audio/wav,
        // and every other name gives audio/mp4.
        return PlaybackItem(
            sourceType = PlaybackSourceType.RADIO_EPISODE,
            id = episode.id,
            uri = Uri.fromFile(file),
            title = episode.title,
            mimeType = if (file.name.endsWith(".wav", ignoreCase = true)) "audio/wav" else "audio/mp4",
        )
    }

    /** 清空整个节目的所有音频副本（删除 DB 行 + 本地文件）。 */
    private suspend fun wipeAudioAssetsLocked(episodeId: String) {
        val existing = repository.getAssetsByEpisode(episodeId)
        existing.forEach { deleteAssetWithFile(it) }
        // The hook is called only when at least one copy existed, and it is passed null because
        // nothing replaces the audio.
        if (existing.isNotEmpty()) {
            playbackHook.onEpisodeAudioReplaced(episodeId, null)
        }
    }

    /**
     * 删除 asset 的文件 + DB 行。文件删除失败时只记录日志，仍删 DB 行。
     */
    private suspend fun deleteAssetWithFile(asset: RadioAudioAssetEntity) {
        val file = RadioAudioGenerator.resolveAudioFile(context, asset.filePath)
        // A file that failed to delete is only logged, and the row below is still removed.
        if (file.exists() && !file.delete()) {
            Log.w("RadioService", "音频文件删除失败（留待孤儿清理回收）: ${file.absolutePath}")
        }
        repository.deleteAsset(asset.id)
    }

    /**
     * 执行 swap 计划：先删除计划中的副本，再落新副本，最后更新其余副本的状态。
     */
    private suspend fun applySwapPlan(
        plan: AudioSwapPlan,
        episodeId: String,
        newAsset: RadioAudioAssetEntity? = null,
    ) {
        plan.deleteAssetIds.forEach { assetId ->
            val asset = repository.getAsset(assetId)
            if (asset != null) {
                deleteAssetWithFile(asset)
            } else {
                // Asset ids with no row are skipped, so a plan naming assets that were already
                // removed still completes.
                Log.d("RadioService", "资产记录已存在缺失，跳过删除: $assetId (episode=$episodeId)")
            }
        }
        if (newAsset != null) {
            repository.upsertAsset(newAsset)
        }
        plan.statusChanges.forEach { change ->
            // 新副本刚写入，不再改它的状态
            if (change.assetId != newAsset?.id) {
                repository.updateAssetStatus(change.assetId, change.newStatus, change.newExpiresAt)
            }
        }
    }

    private suspend fun nextSortOrder(): Int {
        val channels = repository.getAllChannels()
        // With sort orders 0 and 3 the result is 4, and with no channels it is -1 + 1 = 0.
        return (channels.maxOfOrNull { it.sortOrder } ?: -1) + 1
    }

    /** 把 File 转为相对 filesDir 的路径 */
    private fun relativeAudioPath(file: File): String {
        // The trailing slash is normalised so the relative path has no leading slash:
        // "/data/files/radio/a.m4a" becomes "radio/a.m4a". A file outside filesDir comes back as
        // its absolute path.
        val filesDir = context.filesDir.absolutePath.trimEnd('/') + "/"
        return file.absolutePath.removePrefix(filesDir)
    }

    /**
     * 从 [TTSProviderSetting] 提取生效的 voiceId，作为身份标识。
     * SystemTTS 未配置声音时返回 "system_default"。
     */
    fun extractVoiceId(setting: TTSProviderSetting): String = when (setting) {
        is TTSProviderSetting.OpenAI    -> setting.voice
        is TTSProviderSetting.Custom    -> setting.voice
        is TTSProviderSetting.Mimo      -> mimoEffectiveVoiceId(setting)
        is TTSProviderSetting.Gemini    -> setting.voiceName
        is TTSProviderSetting.Azure     -> setting.voiceName
        is TTSProviderSetting.ElevenLabs -> setting.voiceId
        is TTSProviderSetting.MiniMax   -> setting.voiceId
        is TTSProviderSetting.SystemTTS -> setting.voiceName ?: "system_default"
    }

    // Pairs a generated radio audio asset with an optional fallback notice.
    data class GenerateAudioOutcome(
        val asset: RadioAudioAssetEntity,
        val fallbackNotice: String?,
    )
}
