/*
 * A WorkManager job that queries records against the current time, resolves each stored path
 * through CallRecorder, and tallies per-record outcomes to pick its Result. Any exception outside
 * the per-record runCatching blocks turns the whole run into a retry.
 */
package me.quanebex.rikkahub.service

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.service.voice.CallRecorder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

// 扫描已过期但仍持有音频路径的记录，删除音频文件并清空 DB 字段；
// 找不到文件也算已删除。删除失败时保留记录并请求重试。

private const val TAG = "CallAudioCleanupWorker"

class CallAudioCleanupWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams), KoinComponent {

    /**
     * Koin's inject is lazy, so the Koin graph must already be started by the time doWork first
     * reads this field.
     */
    private val callRecordRepository: CallRecordRepository by inject()

    override suspend fun doWork(): Result {
        return try {
            val now = System.currentTimeMillis()
            val tasks = callRecordRepository.getExpiredAudioRecords(now)
            if (tasks.isEmpty()) {
                Log.i(TAG, "no expired call recordings")
                return Result.success()
            }
            var deleted = 0
            var failed = 0
            tasks.forEach { entity ->
                val path = entity.audio
                // With no usable path there is nothing on disk, so only the field is cleared. A
                // failure here is swallowed and counted in neither tally.
                if (path.isNullOrBlank()) {
                    runCatching { callRecordRepository.clearAudio(entity.id) }
                    return@forEach
                }
                val file = CallRecorder.resolveAudioFile(applicationContext, path)
                // A delete that returns false or throws yields false, which sends the record to
                // the failed tally.
                val deletedFile = when {
                    file == null -> true       // 无法解析出文件，视为已删除
                    !file.exists() -> true     // 文件已不存在
                    else -> runCatching { file.delete() }.getOrDefault(false)
                }
                // A failed clearAudio is only logged and never adds to failed, so on its own it
                // cannot cause a retry.
                if (deletedFile) {
                    runCatching { callRecordRepository.clearAudio(entity.id) }
                        .onSuccess { deleted++ }
                        .onFailure { Log.w(TAG, "clearAudio failed callId=${entity.id}", it) }
                } else {
                    failed++
                    Log.w(TAG, "failed to delete audio file, keep record for retry: $path")
                }
            }
            Log.i(TAG, "call recording cleanup done: deleted=$deleted failed=$failed")
            // Example: with three records where one file cannot be deleted, the log shows
            // deleted=2 failed=1 and the job returns retry.
            if (failed > 0) Result.retry() else Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "call recording cleanup failed", e)
            Result.retry()
        }
    }
}
