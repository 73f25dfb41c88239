/*
 * Manages radio channels and the background generation of episode audio. requestAudioGeneration
 * launches one coroutine per episode on the app scope and records it in generationJobs. Progress
 * is published through generatingEpisodes and failures through generationErrors. The coroutine's
 * finally block clears both the job entry and the progress entry, so cancelAudioGeneration only
 * has to cancel. ensureDefaultChannels seeds two channels, but only into an empty database.
 */
package me.quanebex.rikkahub.data.radio

import android.content.Context
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity
import me.quanebex.rikkahub.data.datastore.SettingsStore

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
        assistantProviderId: Uuid,
        assistantVoiceSettingJson: String,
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
        val job = scope.launch(Dispatchers.IO) {
            try {
                // 15 × 60,000 ms = 900,000 ms, i.e. 15 minutes; expiry throws a
                // TimeoutCancellationException, which the next catch treats as cancellation.
                withTimeout(15 * 60_000L) {
                    generateAudioForEpisode(episodeId, assistantProviderId, assistantVoiceSettingJson)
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
                generationJobs.remove(episodeId)
                _generatingEpisodes.update { it - episodeId }
            }
        }
        generationJobs[episodeId] = job
    }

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
                    voiceConfigJson = "user",
                    sortIndex = index,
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
}
