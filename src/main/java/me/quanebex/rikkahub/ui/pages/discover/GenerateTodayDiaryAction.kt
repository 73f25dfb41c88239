/*
 * Starts manual diary generation for today for one assistant through WorkManager, unless a job
 * under the same unique name is already queued or running. The existing work is read on the IO
 * dispatcher because the lookup blocks. A toast then says either that generation is already in
 * progress or that it has started. The toaster is nullable, so without one the action runs
 * silently.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.service.DiaryWorker
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastType

internal class GenerateTodayDiaryAction(
    private val toaster: AppToasterState?,
    private val vm: DiaryVM,
    private val assistant: Assistant,
    private val workManager: WorkManager,
    private val uniqueName: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val existing =
            withContext(Dispatchers.IO) {
                ExistingWorkLoader(workManager, uniqueName).invoke(scope = this)
            }

        val hasRunning =
            existing.any {
                // Succeeded, failed or cancelled entries do not block a new run; only ENQUEUED and
                // RUNNING count.
                it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING
            }
        if (hasRunning) {
            toaster?.show(
                vm.app.getString(R.string.discover_page_diary_generating_already),
                ToastType.Info,
            )
            return
        }

        val data =
            workDataOf(
                "assistantId" to assistant.id.toString(),
                "isManual" to true,
                "targetDate" to LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE),
            )

        val request =
            OneTimeWorkRequestBuilder<DiaryWorker>()
                .setInputData(data)
                .addTag("diary_gen")
                .build()

        // KEEP leaves any pending work under this name untouched, which also covers a job queued
        // between the check above and this call.
        workManager.enqueueUniqueWork(
            uniqueName,
            ExistingWorkPolicy.KEEP,
            request,
        )

        toaster?.show(
            vm.app.getString(R.string.discover_page_diary_generating),
            ToastType.Info,
        )
    }
}
