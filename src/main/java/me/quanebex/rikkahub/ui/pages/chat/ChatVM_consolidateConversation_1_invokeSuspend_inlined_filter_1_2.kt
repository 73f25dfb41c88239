/*
 * Emits a WorkInfo downstream only when its state is finished; null values and enqueued, running
 * or blocked states are dropped.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.work.WorkInfo
import kotlinx.coroutines.flow.FlowCollector

class ChatVM_consolidateConversation_1_invokeSuspend_inlined_filter_1_2(private val collector: FlowCollector<WorkInfo?>) : FlowCollector<WorkInfo?> {
    override suspend fun emit(value: WorkInfo?) {
        if (value?.state?.isFinished == true) collector.emit(value)
    }
}
