/*
 * Exposes a flow of memory-row lists as a flow of average content lengths, computed for each list
 * by AverageMemoryLengthCollector.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.MemoryEntity

class AverageMemoryLengthFlow(private val upstream: Flow<List<MemoryEntity>>) :
    Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(AverageMemoryLengthCollector<Any?>(collector))
    }
}
