package me.quanebex.rikkahub.core.data.model

/**
 * A memory as screens show it, read from one of three tables: [type] 3 is a chat segment, a
 * negative [id] an episode (its row id negated), anything else a plain memory.
 */
data class AssistantMemory(
    val id: Int,
    val content: String,
    val keyword: String? = null,
    val type: Int = 0,
    val isEmbedding: Boolean = false,
    val embeddingModelId: String? = null,
    val createdAt: Long = 0L,
    val recallCount: Int = 0,
    val significance: Int = 5,
) {
    val hasEmbedding: Boolean get() = isEmbedding
}
