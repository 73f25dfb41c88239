package me.quanebex.rikkahub.service

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import me.quanebex.rikkahub.core.data.repository.DiaryRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore

/**
 * Private, so this file's log tag does not clash with DiaryWorker's own TAG.
 */
private const val TAG = "DiarySchedulerWorker"

/**
 * Enqueues today's automatic diary for every assistant that has auto diary on, unless today's
 * entry is already written or another generation for it is still queued or running. Each run goes
 * under the unique name auto_diary_{assistantId}_{date}, so a second trigger on the same day keeps
 * the first.
 */
class DiarySchedulerWorker(
    context: Context,
    params: WorkerParameters,
    private val settingsStore: SettingsStore,
    private val diaryRepository: DiaryRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val workManager = WorkManager.getInstance(applicationContext)
        val today = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
        settingsStore.settingsFlow.first { !it.init }.assistants.filter { it.enableAutoDiary }.forEach { assistant ->
            val assistantId = assistant.id.toString()
            val todayDiary = diaryRepository.getDiariesByDateAndAssistants(today, listOf(assistantId)).first().firstOrNull()
            if (!shouldAutoTriggerDiary(todayDiary, hasActiveDiaryGenerationTask(workManager, assistantId, today))) return@forEach
            val request = OneTimeWorkRequestBuilder<DiaryWorker>()
                .setInputData(workDataOf("assistantId" to assistantId, "isManual" to false, "targetDate" to today))
                .addTag("diary_gen")
                .build()
            workManager.enqueueUniqueWork("$DIARY_AUTO_WORK_NAME_PREFIX${assistantId}_$today", ExistingWorkPolicy.KEEP, request)
            Log.i(TAG, "auto diary enqueued: assistant=$assistantId date=$today")
        }
        return Result.success()
    }
}
