/*
 * Wraps a flow of chat segment lists so that each collect maps every upstream emission through
 * SegmentMemoriesCollector into assistant memories.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.ChatSegmentEntity
import me.quanebex.rikkahub.core.data.model.AssistantMemory

class SegmentMemoriesFlow(private val upstream: Flow<List<ChatSegmentEntity>>) :
    Flow<List<AssistantMemory>> {
    override suspend fun collect(collector: FlowCollector<List<AssistantMemory>>) {
        upstream.collect(SegmentMemoriesCollector<Any?>(collector))
    }
}
