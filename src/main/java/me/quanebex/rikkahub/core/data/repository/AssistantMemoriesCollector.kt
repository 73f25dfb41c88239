/*
 * Converts each list of stored memory rows into assistant memories and emits the converted list to
 * the wrapped downstream collector, once per upstream list.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.MemoryEntity
import me.quanebex.rikkahub.core.data.model.AssistantMemory

class AssistantMemoriesCollector<T>(
    private val collector: FlowCollector<List<AssistantMemory>>,
) : FlowCollector<List<MemoryEntity>> {
    override suspend fun emit(value: List<MemoryEntity>) {
        // A row counts as embedded only when it has a vector and a non-blank model id, so a vector
        // with a null or blank model id gives false.
        val result = value.map { entity ->
            AssistantMemory(
                id = entity.id,
                content = entity.content,
                keyword = entity.keywords,
                type = entity.type,
                isEmbedding = entity.embedding != null && !entity.embeddingModelId.isNullOrBlank(),
                embeddingModelId = entity.embeddingModelId,
                createdAt = entity.createdAt,
            )
        }
        collector.emit(result)
    }
}
