/*
 * Builds playable items from radio episodes and their stored audio copies, and deletes or swaps
 * those copies while keeping database rows and local files in step. buildPlaybackItem checks three
 * things in turn: the episode is published, it has a current asset, and that asset's file exists.
 * Every delete goes through deleteAssetWithFile, which removes the file before the row.
 * applySwapPlan runs in a fixed order: deletes first, then the upsert of the new copy, then status
 * changes.
 */
package me.quanebex.rikkahub.data.radio

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.data.ai.mimoEffectiveVoiceId
import me.quanebex.rikkahub.service.media.PlaybackItem
import me.quanebex.rikkahub.service.media.PlaybackSourceType
import me.quanebex.tts.provider.TTSProviderSetting

class RadioService(
    private val context: Context,
    private val repository: RadioRepository,
    private val playbackHook: RadioPlaybackHook,
) {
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
            type = PlaybackSourceType.RADIO_EPISODE,
            sourceId = episode.id,
            uri = Uri.fromFile(file),
            title = episode.title,
            artworkUrl = "",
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
    fun extractVoiceId(setting: TTSProviderSetting): String? = when (setting) {
        is TTSProviderSetting.OpenAI    -> setting.voice
        is TTSProviderSetting.Custom    -> setting.voice
        is TTSProviderSetting.Mimo      -> mimoEffectiveVoiceId(setting)
        is TTSProviderSetting.Gemini    -> setting.voiceName
        is TTSProviderSetting.Azure     -> setting.voiceName
        is TTSProviderSetting.ElevenLabs -> setting.voiceId
        is TTSProviderSetting.MiniMax   -> setting.voiceId
        is TTSProviderSetting.SystemTTS -> setting.voiceName ?: "system_default"
    }

    companion object
}
