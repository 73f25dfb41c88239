/*
 * Pure decision functions that turn the state of an episode's audio slots into an AudioSwapPlan of
 * status changes and deletions, plus a publish gate. Each episode keeps at most one CURRENT asset
 * and one BACKUP asset. Callers read the current state, get a plan from here and apply it
 * themselves, so these functions never touch storage.
 */
package me.quanebex.rikkahub.data.radio

/**
 * 广播音频生成/发布/回滚共享的决策逻辑——纯逻辑，无 Android/IO 依赖，便于单测。
 */
object RadioAudioRules {

    /**
     * 重新生成音频后 current/backup 槽位应怎么动：
     * 新 id 成为 current；旧 current 在内容未变（或旧 hash 未知）时移入 backup 并设置 TTL，
     * 否则安排删除；原 backup 一律安排删除（只保留一个 backup）。
     */
    fun planRegenerationSwap(
        newAssetId: String,
        newContentHash: String,
        currentAssetId: String?,
        currentContentHash: String?,
        backupAssetId: String?,
        now: Long,
        ttlMs: Long = 259_200_000L, // 3 天
    ): AudioSwapPlan {
        val deleteScheduled = mutableListOf<String>()
        val updates = mutableListOf<AudioSwapPlan.AudioStatusChange>()
        // The new asset always comes first in the list, marked CURRENT with no expiry.
        updates.add(AudioSwapPlan.AudioStatusChange(newAssetId, "CURRENT", null))
        if (currentAssetId != null) {
            // Example: if the current hash and the new hash are both "a", the old current becomes
            // BACKUP expiring at now + 259,200,000 ms; if the new hash is "b", the old current
            // goes to the delete list instead. A null hash counts as unchanged.
            if (currentContentHash == null || currentContentHash == newContentHash) {
                updates.add(
                    AudioSwapPlan.AudioStatusChange(
                        assetId = currentAssetId,
                        newStatus = "BACKUP",
                        newExpiresAt = now + ttlMs,
                    ),
                )
            } else {
                deleteScheduled.add(currentAssetId)
            }
        }
        // An existing backup is always deleted, even when the old current is deleted too, so at
        // most one backup survives.
        if (backupAssetId != null) deleteScheduled.add(backupAssetId)
        return AudioSwapPlan(statusChanges = updates, deleteAssetIds = deleteScheduled)
    }

    /**
     * 回滚到 backup 时的槽位变化。
     * 新 current = 原 backup；原 current 移入 backup 并重新设置 TTL。
     */
    fun planRestoreSwap(
        backupAssetId: String,
        currentAssetId: String?,
        now: Long,
        ttlMs: Long = 259_200_000L, // 3 天
    ): AudioSwapPlan {
        val updates = mutableListOf<AudioSwapPlan.AudioStatusChange>()
        // Nothing is deleted here: the two slots swap, and the demoted current gets a fresh expiry
        // counted from now.
        updates.add(AudioSwapPlan.AudioStatusChange(backupAssetId, "CURRENT", null))
        if (currentAssetId != null) {
            updates.add(
                AudioSwapPlan.AudioStatusChange(
                    assetId = currentAssetId,
                    newStatus = "BACKUP",
                    newExpiresAt = now + ttlMs,
                ),
            )
        }
        return AudioSwapPlan(statusChanges = updates)
    }

    /**
     * 内容清除时：不改任何槽位状态，把所有给定音频资产安排删除。
     */
    fun planContentWipe(allAssetIds: List<String>): AudioSwapPlan =
        AudioSwapPlan(
            deleteAssetIds = allAssetIds,
        )

    /**
     * 发布门禁：校验节目条件是否满足发布要求，返回 null 表示通过，非空字符串为阻塞原因。
     */
    fun publishBlockReason(
        episodeExists: Boolean,
        episodeStatus: String,
        content: String,
        currentAssetExists: Boolean,
        currentAssetContentHash: String?,
        currentFilePlayable: Boolean,
        contentHash: String,
    ): String? = when {
        // Checks run in order and the first failure wins, so an episode that is both published and
        // blank reports only the published reason; the hash check comes last, after the file is
        // known to be playable.
        !episodeExists -> "节目不存在"
        episodeStatus == "PUBLISHED" -> "节目已发布，无需重复发布"
        content.isBlank() -> "节目文字稿为空，无法发布"
        !currentAssetExists -> "节目尚无音频，请先调用 generate_episode_audio 生成音频后再发布"
        !currentFilePlayable -> "音频文件缺失或已损坏，请重新调用 generate_episode_audio 生成音频"
        currentAssetContentHash != contentHash -> "音频与当前文字稿不一致，请重新调用 generate_episode_audio 生成音频后再发布"
        else -> null
    }
}
