/*
 * Periodic cleanup of radio audio: removes expired backup copies (file and row) and audio files
 * that no asset refers to. A failure asks WorkManager to retry.
 */
package me.quanebex.rikkahub.service

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import me.quanebex.rikkahub.data.radio.RadioService

private const val TAG = "RadioAudioCleanupWorker"

class RadioAudioCleanupWorker(
    context: Context,
    params: WorkerParameters,
    private val radioService: RadioService,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = try {
        val backups = radioService.cleanupExpiredBackups()
        val orphans = radioService.cleanupOrphanFiles()
        Log.i(TAG, "radio audio cleanup done: expiredBackups=$backups orphanFiles=$orphans")
        Result.success()
    } catch (e: Exception) {
        Log.e(TAG, "radio audio cleanup failed", e)
        Result.retry()
    }
}
