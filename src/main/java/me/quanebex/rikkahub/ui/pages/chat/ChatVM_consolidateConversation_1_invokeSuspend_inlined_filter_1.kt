/*
 * Wraps a WorkInfo flow so that each collection passes upstream values through a collector that
 * forwards only finished work.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.work.WorkInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatVM_consolidateConversation_1_invokeSuspend_inlined_filter_1(private val upstream: Flow<WorkInfo?>) : Flow<WorkInfo?> {
    override suspend fun collect(collector: FlowCollector<WorkInfo?>) {
        upstream.collect(ChatVM_consolidateConversation_1_invokeSuspend_inlined_filter_1_2(collector))
    }
}
