/*
 * Merges memory rows and chat episodes into one list of assistant memories, with all memories
 * first and all episodes after, each group keeping its input order.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.ChatEpisodeEntity
import me.quanebex.rikkahub.core.data.db.entity.MemoryEntity
import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.model.AssistantMemory

internal class CombineMemoriesAndEpisodes() {
    /**
     * Episodes are always typed EPISODIC, take endTime as createdAt, and are the only entries
     * given a significance. For both kinds, isEmbedding requires a vector and a non-blank model
     * id.
     */
    suspend operator fun invoke(
        memories: List<MemoryEntity>,
        episodes: List<ChatEpisodeEntity>,
    ) = memories.map { memory ->
        AssistantMemory(
            id = memory.id,
            content = memory.content,
            keyword = memory.keywords,
            type = memory.type,
            isEmbedding = memory.embedding != null && !memory.embeddingModelId.isNullOrBlank(),
            embeddingModelId = memory.embeddingModelId,
            createdAt = memory.createdAt,
        )
    } + episodes.map { episode ->
        AssistantMemory(
            id = -episode.id, // Episode IDs are negated
            content = episode.content,
            keyword = episode.keywords,
            type = MemoryType.EPISODIC,
            isEmbedding = episode.embedding != null && !episode.embeddingModelId.isNullOrBlank(),
            embeddingModelId = episode.embeddingModelId,
            createdAt = episode.endTime,
            significance = episode.significance,
        )
    }
}
