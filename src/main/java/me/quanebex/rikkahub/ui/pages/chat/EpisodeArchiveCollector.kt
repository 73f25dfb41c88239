/*
 * Turns each episode archive result into at most one toast on the view model's toast flow. The
 * string resource is chosen by the result's status and, for skipped runs, by its reason code.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.service.EpisodeArchiveResult
import me.quanebex.rikkahub.service.EpisodeArchiveStatus

internal class EpisodeArchiveCollector(
    private val vm: ChatVM,
) : FlowCollector<EpisodeArchiveResult> {
    override suspend fun emit(value: EpisodeArchiveResult) {
        when (value.status) {
            EpisodeArchiveStatus.COMPLETED -> {
                // A completed run that archived nothing shows no toast.
                if (value.archivedCount > 0) {
                    vm._toastFlow.emit(vm.context.getString(R.string.consolidate_success))
                }
            }

            EpisodeArchiveStatus.PARTIAL -> {
                // A partial run without an error message is reported as a cancellation, with the
                // count already archived; if there is an error, that error is shown instead.
                if (value.errorMessage == null) {
                    vm._toastFlow.emit(vm.context.getString(R.string.consolidate_cancelled, value.archivedCount))
                } else {
                    vm._toastFlow.emit(vm.context.getString(R.string.consolidate_failed_unknown, value.errorMessage))
                }
            }

            EpisodeArchiveStatus.FAILED -> {
                vm._toastFlow.emit(vm.context.getString(R.string.consolidate_failed_unknown, value.errorMessage ?: ""))
            }

            EpisodeArchiveStatus.SKIPPED -> {
                // Known reason codes map to fixed messages, and any other code maps to null.
                val toastResId = when (value.reasonCode) {
                    "INSUFFICIENT_MESSAGES" -> R.string.consolidate_failed_insufficient
                    "NO_NEW_MESSAGES" -> R.string.consolidate_failed_no_messages
                    "IN_PROGRESS" -> R.string.consolidate_in_progress
                    else -> null
                }
                // For an unknown reason code the raw error message is shown, and if that is null
                // too, nothing is shown.
                if (toastResId != null) {
                    vm._toastFlow.emit(vm.context.getString(toastResId))
                } else {
                    value.errorMessage?.let { vm._toastFlow.emit(it) }
                }
            }
        }
    }
}
