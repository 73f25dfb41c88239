/*
 * Manages radio episode audio assets: it restores an episode's backup audio as its current audio,
 * deletes expired backups and unreferenced files, and resolves creator names and asset files. A
 * restore checks that the backup file is playable, applies a swap plan from RadioAudioRules, then
 * hands the re-read current asset to the playback hook.
 */
package me.quanebex.rikkahub.data.radio

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.sync.withLock
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.service.voice.CallRecovery

class RadioService(
    private val context: Context,
    private val repository: RadioRepository,
    private val settingsStore: SettingsStore,
    private val playbackHook: RadioPlaybackHook,
) {
    /**
     * 把该 episode 的备用音频恢复为当前音频。
     * - 备用文件不可播放即清理并抛错。
     * - 替换后把新的当前资产交给播放链。
     */
    suspend fun restoreBackupAudio(episodeId: String, now: Long): RadioAudioAssetEntity {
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
            backup.copy(role = "CURRENT", expiresAt = null)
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

    companion object {
        private const val TAG = "RadioService"
    }
}
