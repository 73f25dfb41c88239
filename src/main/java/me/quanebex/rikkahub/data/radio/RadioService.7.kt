/*
 * Generates the official audio for a radio episode while holding the lock that lockFor returns for
 * that episode. The run rechecks the script, resolves a TTS voice, and synthesizes the audio in
 * chunks into a new file. It then checks that the file plays and stores it as the episode's
 * current asset. Older assets are rearranged through a swap plan, and the playback layer is told
 * about the new audio.
 */
package me.quanebex.rikkahub.data.radio

import android.content.Context
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.data.ai.TtsVoiceResolver
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.service.voice.CallRecovery
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.uuid.Uuid

class RadioService(
    private val context: Context,
    private val repository: RadioRepository,
    private val settingsStore: SettingsStore,
    private val audioGenerator: RadioAudioGenerator,
    /** 整句替换音频时通知播放层。 */
    private val playbackHook: RadioPlaybackHook,
) {

    companion object

    /** 对节目生成正式音频。 */
    suspend fun generateEpisodeAudio(
        episodeId: String,
        assistantProviderId: Uuid?,
        assistantVoiceSettingJson: String?,
        expectedContentHash: String?,
        now: Long,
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
            assistantTtsProviderId = assistantProviderId,
            assistantTtsSettingsJsonByProviderId = overrides,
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
                text = content,
                providerSetting = providerSetting,
                providerId = providerSetting.id.toString(),
                workDir = workDir,
                outputFile = finalFile,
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
            sizeBytes = success.file.length(),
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
            newAssetContentHash = newAsset.contentHash,
            oldCurrentId = oldCurrent?.id,
            oldCurrentContentHash = oldCurrent?.contentHash,
            oldBackupId = oldBackup?.id,
            nowMillis = now,
        )
        // 按替换计划切换当前与备份资产。
        applySwapPlan(plan, episodeId, newAsset)
        // 通知播放层音频已替换。
        playbackHook.onEpisodeAudioReplaced(episodeId, newAsset)
        // voice.fallbackNotice is passed back to the caller with the new asset.
        GenerateAudioOutcome(newAsset, voice.fallbackNotice)
    }
}
