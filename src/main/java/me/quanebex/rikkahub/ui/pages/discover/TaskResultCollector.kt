/*
 * Turns WorkManager status lists into one toast per finished diary task. Each emission is scanned
 * in full. Every finished id is added to the view model's notifiedTaskIds set, which stops the
 * same work from toasting twice across repeated emissions. Running or enqueued work is ignored
 * until a later emission shows it finished.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.work.WorkInfo

import kotlinx.coroutines.flow.FlowCollector

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastType

internal class TaskResultCollector<T>(private val vm: DiaryVM, private val toaster: AppToasterState) : FlowCollector<List<WorkInfo>> {
    override suspend fun emit(workInfos: List<WorkInfo>) {
        for (workInfo in workInfos) {
            if (workInfo.state == WorkInfo.State.SUCCEEDED && !vm.notifiedTaskIds.contains(workInfo.id)) {
                val skipped = workInfo.outputData.getBoolean("skipped", false)
                val reason = workInfo.outputData.getString("reason")
                val partial = workInfo.outputData.getBoolean("partial", false)
                // Partial output takes priority over every skip reason. A skip with an unlisted or
                // null reason falls through to the success toast.
                if (partial) toaster.show(vm.app.getString(R.string.discover_page_diary_generate_partial_toast), type = ToastType.Warning)
                else if (skipped && reason == "already_exists") toaster.show(vm.app.getString(R.string.diary_no_new_messages), type = ToastType.Info)
                else if (skipped && reason == "task_running") toaster.show(vm.app.getString(R.string.discover_page_diary_generating_already), type = ToastType.Info)
                else if (skipped && (reason == "no_new_messages" || reason == "no_content")) toaster.show(vm.app.getString(R.string.diary_no_new_messages), type = ToastType.Info)
                else toaster.show(vm.app.getString(R.string.discover_page_diary_generate_success), type = ToastType.Success)
                vm.notifiedTaskIds.add(workInfo.id)
            } else if (workInfo.state == WorkInfo.State.FAILED && !vm.notifiedTaskIds.contains(workInfo.id)) {
                // Only work tagged diary_gen shows an error toast, but every failed id is still
                // recorded so it is not checked again.
                if (workInfo.tags.contains("diary_gen")) {
                    val error = workInfo.outputData.getString("error") ?: vm.app.getString(R.string.diary_generate_failed_unknown)
                    toaster.show(vm.app.getString(R.string.diary_generate_failed, error), type = ToastType.Error)
                }
                vm.notifiedTaskIds.add(workInfo.id)
            } else if (workInfo.state.isFinished) {
                vm.notifiedTaskIds.add(workInfo.id)
            }
        }
    }
}
