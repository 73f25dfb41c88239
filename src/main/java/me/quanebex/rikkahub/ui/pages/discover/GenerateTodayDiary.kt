/*
 * Starts a manual diary generation for one assistant for today by enqueuing a DiaryWorker request
 * tagged diary_gen. Success or failure is reported later by TaskResultCollector, which watches the
 * work state.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.service.DiaryWorker
import me.quanebex.rikkahub.service.hasActiveDiaryGenerationTask
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastType

internal suspend fun DiaryVM.generateTodayDiary(workManager: WorkManager, assistant: Assistant, toaster: AppToasterState?, uniqueName: String) {
    // Active work is looked up by assistant id and today's ISO yyyy-MM-dd date. If such work
    // exists, the user gets an info toast and nothing is enqueued.
    if (hasActiveDiaryGenerationTask(workManager, assistant.id.toString(), LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE))) {
        toaster?.show(app.getString(R.string.discover_page_diary_generating_already), type = ToastType.Info)
        return
    }
    val request = OneTimeWorkRequestBuilder<DiaryWorker>()
        .setInputData(workDataOf(
            "assistantId" to assistant.id.toString(),
            "isManual" to true,
            "targetDate" to LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
        ))
        .addTag("diary_gen")
        .build()
    // KEEP leaves any unfinished work under uniqueName in place and drops this request, but the
    // generating toast below is still shown.
    workManager.enqueueUniqueWork(uniqueName, ExistingWorkPolicy.KEEP, request)
    toaster?.show(app.getString(R.string.discover_page_diary_generating), type = ToastType.Info)
}
