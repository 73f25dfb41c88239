/*
 * Turns each emitted list of chat segment rows into assistant memories typed SEGMENT and forwards
 * the converted list to the wrapped collector.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.ChatSegmentEntity
import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.model.AssistantMemory

class SegmentMemoriesCollector<T>(
    private val collector: FlowCollector<List<AssistantMemory>>,
) : FlowCollector<List<ChatSegmentEntity>> {
    override suspend fun emit(value: List<ChatSegmentEntity>) {
        // Segments use endTime as createdAt and carry their recallCount. isEmbedding is true only
        // when a segment has both a vector and a non-blank model id.
        val result = value.map { entity ->
            AssistantMemory(
                id = entity.id,
                content = entity.content,
                keyword = entity.keywords,
                type = MemoryType.SEGMENT,
                isEmbedding = entity.embedding != null && !entity.embeddingModelId.isNullOrBlank(),
                embeddingModelId = entity.embeddingModelId,
                createdAt = entity.endTime,
                recallCount = entity.recallCount,
            )
        }
        collector.emit(result)
    }
}
