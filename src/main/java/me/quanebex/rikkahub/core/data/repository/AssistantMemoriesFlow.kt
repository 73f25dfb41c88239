/*
 * Adapts a flow of memory rows into a flow of assistant memories: each collect starts the upstream
 * and maps every emitted list through AssistantMemoriesCollector.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.MemoryEntity
import me.quanebex.rikkahub.core.data.model.AssistantMemory

class AssistantMemoriesFlow(private val upstream: Flow<List<MemoryEntity>>) :
    Flow<List<AssistantMemory>> {
    override suspend fun collect(collector: FlowCollector<List<AssistantMemory>>) {
        upstream.collect(AssistantMemoriesCollector<Any?>(collector))
    }
}
