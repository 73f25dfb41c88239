/*
 * Builds zip entry names for call recordings and radio audio, and decides how call audio
 * references are repaired after a restore. Each function is pure and independent: callers supply
 * the stored values, whether files exist and any restored path, so nothing here touches disk or
 * the database.
 */
package me.quanebex.rikkahub.data.sync

import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity

/**
 * 备份包（zip）内媒体文件的**纯决策/命名逻辑**（无 Android 依赖，可纯 JVM 测试）。
 *
 * 说明：*ZipEntryName 给出 zip 内文件项名；*Repair 决定恢复后如何处理 DB 里的媒体引用。
 */
object MediaBackup {

    /**
     * 某张通话对应的录音在 zip 内的项名；无可用音频时返回 null（不写入备份）。
     * 项名由 [callId] 与 [storedAudio] 的扩展名拼成扁平路径，不直接使用存储值作为路径，以防 zip 路径穿越。
     */
    fun callRecordingZipEntryName(callId: String, storedAudio: String?): String? {
        storedAudio ?: return null
        if (storedAudio.isBlank()) return null
        // The extension is whatever follows the last dot, lowercased, so "rec.M4A" gives "m4a",
        // and a value with no dot gives an empty string, which the next check rejects.
        val ext = storedAudio.substringAfterLast('.', "").lowercase()
        // 长度/路径段校验：防 zip 路径穿越与非法扩展名。
        if (ext.isBlank() || ext.length > 5 || ext.contains('/')) return null
        // With callId "abc" and ext "m4a" the entry is "call_recordings/abc.m4a".
        return "call_recordings/$callId.$ext"
    }

    /**
     * 广播电台音频在 zip 内的项名：直接用 [RadioAudioAssetEntity.filePath]。
     */
    fun radioAudioZipEntryName(asset: RadioAudioAssetEntity): String = asset.filePath

    /**
     * 通话录音修复结果，由 [decideCallAudioRepair] 给出。
     */
    sealed interface CallAudioRepair {
        /** 不改动。 */
        data object Keep : CallAudioRepair
        /** 把 audioUri 重写为该相对路径。 */
        data class RewriteToRelative(val relativePath: String) : CallAudioRepair
        /** 无可用音频：清空 audioUri。 */
        data object ClearAudio : CallAudioRepair
    }

    /**
     * 纯函数：决定某张通话恢复后如何修复它的录音字段。三种结果：
     *  - [CallAudioRepair.Keep]：本就无录音，或本地文件仍存在 → 不动。
     *  - [CallAudioRepair.RewriteToRelative]：本地文件已不存在，但有恢复出的相对路径
     *    （[restoredRelativePath] 非空白）→ 重写为该相对路径。
     *  - [CallAudioRepair.ClearAudio]：本地文件已不存在，且无可恢复的相对路径 → 清空 audioUri。
     */
    fun decideCallAudioRepair(
        storedAudio: String?,
        storedFileExists: Boolean,
        restoredRelativePath: String?,
    ): CallAudioRepair {
        // A blank stored value counts as no recording, so it returns Keep whatever
        // storedFileExists says.
        if (storedAudio.isNullOrBlank()) return CallAudioRepair.Keep
        if (storedFileExists) return CallAudioRepair.Keep
        // A blank restored path counts as absent, so it leads to ClearAudio instead of a rewrite
        // to an empty path.
        val relative = restoredRelativePath?.takeIf { it.isNotBlank() }
        return if (relative != null) {
            CallAudioRepair.RewriteToRelative(relative)
        } else {
            CallAudioRepair.ClearAudio
        }
    }

    /**
     * 纯函数：电台资产的修复判定，直接返回 [fileExists]（该资产文件在本地是否存在）。
     */
    fun decideRadioAssetRepair(fileExists: Boolean): Boolean = fileExists
}
