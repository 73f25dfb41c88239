/*
 * On restart, reconciles call records and recording files left behind by an earlier process.
 * reconcile first settles leftover CONNECTED rows, then deletes stale recording files. Settling a
 * row works out an end time and duration with the pure helpers below, writes the terminal state
 * through the repository, and probes the row's audio file with MediaExtractor. Cleanup matches
 * file names in the recordings directory against the names of every referenced audio path. Failed
 * queries and writes are logged rather than propagated, so a failure on one item leaves the others
 * to proceed.
 */
package me.quanebex.rikkahub.service.voice

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import java.io.File
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository

/**
 * 通话 / 录音持久化的「崩溃自愈与对账」。
 *
 * 进程被杀 / 崩溃后重启，把上一进程留下的痕迹**收敛掉**，不留僵尸通话：
 *
 * ① **遗留 CONNECTED 恢复**：库里残留 `status=CONNECTED` 的记录视为上次异常中断。
 *    改写为 `ENDED` + [END_REASON_ABNORMAL_PROCESS_DEATH] + durationMs（以 `connectedAt` 为接通锚）。
 *
 * ② **孤儿录音清理**：`filesDir/call_recordings/` 下的录音文件，其文件名不被 `audio` 列引用、且不属于
 *    当前显式通话，`lastModified` 超安全期（[ORPHAN_RETENTION_MS]）→ 删除。**保守**：宁可留脏不删活。
 *
 * ③ **路径不可播自愈**：遗留 CONNECTED 记录若持有 `audio` 引用，而该音频文件不可播
 *    → 清 `audio=null` 让回放显式降级，不留只能点开失败的声音。
 */
object CallRecovery {
    private const val TAG = "CallRecovery"

    /** 孤儿录音文件保留期（24h）。超此期且不属于当前显式通话 + 无 DB 引用 → 清。 */
    const val ORPHAN_RETENTION_MS: Long = 86_400_000L

    /** 遗留 CONNECTED 记录恢复时写入的结束原因。 */
    const val END_REASON_ABNORMAL_PROCESS_DEATH = "abnormal_process_death"

    /**
     * 对账主入口：恢复遗留 CONNECTED 记录 + 不可播路径自愈 + 清孤儿录音。
     *
     * @param context 用于解析录音文件与 `filesDir/call_recordings/` 目录。
     * @param repository 通话记录仓库——遗留 CONNECTED 查询 / 引用扫描 / 改写经它。
     * @param activeCallId 当前显式通话 callId（无则 `null`）；该通话的记录与录音文件不参与恢复和清理。
     * @param nowMs 对账基准时间（便于测试注入）。
     */
    suspend fun reconcile(
        context: Context,
        repository: CallRecordRepository,
        activeCallId: String?,
        nowMs: Long = System.currentTimeMillis()
    ) {
        // This runs before cleanup so that any audio references it clears are already gone when
        // cleanup reads the referenced paths. A file cut loose here becomes deletable once it is
        // older than the retention period.
        recoverLeftoverConnected(context, repository, activeCallId, nowMs)
        cleanupOrphanRecordings(context, repository, activeCallId, nowMs)
    }

    /**
     * ① 遗留 CONNECTED 恢复 + ③ 不可播路径自愈。
     *
     * 除 [activeCallId] 外的遗留 CONNECTED 行一律收敛；单条失败只记日志，不影响其余记录。
     */
    private suspend fun recoverLeftoverConnected(
        context: Context,
        repository: CallRecordRepository,
        activeCallId: String?,
        nowMs: Long
    ) {
        // If the query fails, the whole recovery step is skipped. The filter compares the record
        // id with activeCallId, so record ids and callIds share one value space.
        val leftovers = runCatching { repository.getLeftoverConnectedRecords() }
            .onFailure { Log.e(TAG, "对账失败：查询遗留 CONNECTED 记录出错", it) }
            .getOrNull()
            ?.filter { it.id != activeCallId } // 跳过当前显式通话
            ?: return
        if (leftovers.isEmpty()) return
        Log.i(TAG, "对账：发现 ${leftovers.size} 条遗留 CONNECTED 通话记录，开始恢复")

        for (entity in leftovers) {
            runCatching {
                // Copying to a local val lets the null check below smart-cast it to Long.
                val connectedAt = entity.connectedAt
                if (connectedAt == null) {
                    // 无接通锚 → 只能补终态，时长 0。
                    repository.updateEnded(
                        callId = entity.id,
                        status = "ENDED",
                        connectedAt = null,
                        disconnectedAt = null,
                        durationMs = 0L,
                        endReason = END_REASON_ABNORMAL_PROCESS_DEATH
                    )
                    Log.i(TAG, "对账：遗留记录无 connected_at，仅补结束状态 callId=${entity.id}")
                } else {
                    // Example: connectedAt=1000, heartbeat=5000, endTime=null, nowMs=9000 gives
                    // endedAt=5000 and durationMs=4000. The fallback applies only when connectedAt
                    // is 0 or negative, for instance 0, which gives endedAt=0 and duration 0.
                    val endedAt = computeRecoveredEndAnchor(
                        connectedAt = connectedAt,
                        lastHeartbeatAt = entity.lastHeartbeatAt,
                        endTime = entity.endTime,
                        recoveryNow = nowMs
                    ) ?: connectedAt // connectedAt ≤ 0 时锚为 null，兜底用 connectedAt
                    val durationMs = computeRecoveredDurationMs(connectedAt, endedAt)
                    repository.updateEnded(
                        callId = entity.id,
                        status = "ENDED",
                        connectedAt = connectedAt,
                        disconnectedAt = endedAt,
                        durationMs = durationMs,
                        endReason = END_REASON_ABNORMAL_PROCESS_DEATH
                    )
                    Log.i(
                        TAG,
                        "对账：恢复异常中断通话 callId=${entity.id} connectedAt=$connectedAt " +
                            "heartbeat=${entity.lastHeartbeatAt} endTime=${entity.endTime} " +
                            "-> endedAt=$endedAt durationMs=$durationMs"
                    )
                }
            }.onFailure { Log.w(TAG, "对账：恢复遗留通话失败 callId=${entity.id}", it) }

            // ③ 路径不可播自愈：录音引用解析不到可播文件 → 清 audio 引用，回放显式降级。
            val audioRef = entity.audio
            // This check sits outside the runCatching above, so it still runs when updateEnded has
            // failed.
            if (audioRef != null) {
                val file = CallRecorder.resolveAudioFile(context, audioRef)
                if (!isAudioFilePlayable(file)) {
                    runCatching { repository.updateAudio(entity.id, null, null) }
                        .onFailure { Log.w(TAG, "对账：清理无效录音引用失败 callId=${entity.id}", it) }
                    Log.i(TAG, "对账：遗留通话录音不可播，已清 audio 引用 callId=${entity.id}")
                }
            }
        }
    }

    /**
     * ② 孤儿录音清理。
     *
     * 删 `filesDir/call_recordings/` 下「无 DB 引用 + 不是当前显式通话 + 超安全期」的录音文件。保守原则：
     * 任一不确定（目录不可达 / 引用查询失败 / 单文件处理异常）一律保留，下次再清。
     */
    private suspend fun cleanupOrphanRecordings(
        context: Context,
        repository: CallRecordRepository,
        activeCallId: String?,
        nowMs: Long
    ) {
        val recordingsDir = File(context.filesDir, "call_recordings")
        if (!recordingsDir.isDirectory) return

        // 收集 DB 全量 audio 引用的文件名。引用查询失败 → 跳过孤儿清理。
        val referencedNames: Set<String> = runCatching { repository.getReferencedAudioPaths() }
            .onFailure { Log.e(TAG, "对账失败：查询音频引用出错，跳过孤儿清理", it) }
            .getOrNull()
            ?.map { File(it).name }
            ?.toSet() ?: return

        // A null from listFiles, or a thrown error, yields an empty list, so nothing is deleted on
        // this pass.
        val candidates = runCatching { recordingsDir.listFiles()?.toList().orEmpty() }
            .onFailure { Log.e(TAG, "对账失败：扫描录音目录出错", it) }
            .getOrDefault(emptyList())

        // Counts successful deletions only, for the summary log.
        var deleted = 0
        for (file in candidates) {
            runCatching {
                val name = file.name
                // Matching is by bare file name. A referenced path in any directory therefore
                // protects a same-named file here.
                val isOrphan = isOrphanRecordingFile(
                    fileName = name,
                    referencedFileNames = referencedNames,
                    activeCallId = activeCallId,
                    fileLastModifiedMs = file.lastModified(),
                    nowMs = nowMs
                )
                // If delete returns false, the file stays uncounted and is looked at again on the
                // next reconcile.
                if (isOrphan && file.delete()) {
                    deleted++
                    Log.i(TAG, "对账：删除孤儿录音 ${file.name}")
                }
            }.onFailure { Log.w(TAG, "对账：孤儿录音处理失败 file=${file.name}", it) }
        }
        if (deleted > 0) Log.i(TAG, "对账：孤儿录音清理完成，共删除 $deleted 个文件")
    }

    // ==================== 纯逻辑 ====================

    /**
     * 恢复遗留 CONNECTED 记录的「通话结束时刻」锚。
     *
     * 取 `lastHeartbeatAt` 与 `endTime` 中最大的正值（都没有则取 `connectedAt`），
     * 再 clamp 进 `[connectedAt, max(recoveryNow, connectedAt)]`。**恢复时刻不得早于接通时刻**。
     */
    fun computeRecoveredEndAnchor(
        connectedAt: Long?,
        lastHeartbeatAt: Long?,
        endTime: Long?,
        recoveryNow: Long
    ): Long? {
        // A missing or non-positive connectedAt gives no anchor, and the caller falls back to
        // connectedAt.
        if (connectedAt == null || connectedAt <= 0L) return null
        val candidates = listOf(lastHeartbeatAt, endTime)
            .filterNotNull().filter { it > 0L }
        // With heartbeat=7000 and endTime=6000, the latest evidence is 7000. Nulls and
        // non-positive values are dropped first, so 0 never counts as evidence.
        val latestEvidence = candidates.maxOrNull()
        val anchor = if (latestEvidence != null) {
            // 取 latestEvidence 但不低于 connectedAt
            latestEvidence.coerceAtLeast(connectedAt)
        } else {
            connectedAt
        }
        // The upper bound stops evidence that is later than recovery time. With connectedAt=1000,
        // heartbeat=12000 and now=9000, the result is 9000. If now is earlier than connectedAt,
        // the bound collapses to connectedAt and the duration becomes 0.
        return anchor.coerceIn(connectedAt, recoveryNow.coerceAtLeast(connectedAt))
    }

    /**
     * 恢复遗留 CONNECTED 记录的 `durationMs`：`endedAt − connectedAt`，**夹至 ≥0**。
     *
     * 任一锚 null → 0。
     */
    fun computeRecoveredDurationMs(connectedAt: Long?, endedAt: Long?): Long {
        if (connectedAt == null || endedAt == null) return 0L
        // An endedAt earlier than connectedAt yields 0 rather than a negative duration.
        return (endedAt - connectedAt).coerceAtLeast(0L)
    }

    /**
     * 判定 `filesDir/call_recordings/` 下某文件是否为可安全删除的孤儿录音（纯函数）。
     *
     * 全部满足才判孤儿（保守：任一不确定 → 保留）：
     *  - 其文件名不被 DB `audio` 列引用；
     *  - 不是当前显式通话的文件（`activeCallId + ".m4a"`）；
     *  - `lastModified` 早于安全期（`nowMs - lastModified > safeRetentionMs`）。
     *
     * [fileLastModifiedMs] ≤ 0（读不到 / 不可达）→ 保留。
     */
    fun isOrphanRecordingFile(
        fileName: String,
        referencedFileNames: Set<String>,
        activeCallId: String?,
        fileLastModifiedMs: Long,
        nowMs: Long,
        safeRetentionMs: Long = ORPHAN_RETENTION_MS
    ): Boolean {
        if (fileName in referencedFileNames) return false
        // Only the exact name callId plus ".m4a" is protected, so other files for the active call
        // rely on the reference check or their age.
        if (activeCallId != null && fileName == "$activeCallId.m4a") return false
        if (fileLastModifiedMs <= 0L) return false // 保守：读不到元数据先留
        // The comparison is strict. With now=100_000_000 and lastModified=13_600_000, the age is
        // exactly 86_400_000 and the file is kept. One millisecond older and it is deleted.
        return nowMs - fileLastModifiedMs > safeRetentionMs
    }

    /**
     * 音频文件是否可播解析：存在 + 非空 + 至少含 1 条音轨。
     */
    fun isAudioFilePlayable(file: File?): Boolean {
        if (file == null) return false
        if (!file.exists()) return false
        // Empty files are rejected here without ever opening an extractor.
        if (file.length() <= 0L) return false
        // 可解析 = MediaExtractor 能解出至少 1 条音轨（容器完整、编码可读）。
        // 截断 / 损坏 / 非音频 → extractor 解不出或抛异常 → 判不可播。
        return runCatching {
            val extractor = MediaExtractor()
            try {
                // If setDataSource throws on an unreadable or non-media file, the outer
                // runCatching turns that into false.
                extractor.setDataSource(file.absolutePath)
                (0 until extractor.trackCount).any { i ->
                    extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
                }
            } finally {
                // Release errors are swallowed so they cannot replace the track check's result.
                runCatching { extractor.release() }
            }
        }.getOrDefault(false)
    }
}
