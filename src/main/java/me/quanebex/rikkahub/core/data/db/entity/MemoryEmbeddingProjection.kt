/*
 * A partial memory row holding the embedding, keywords, type and creation time.
 */
package me.quanebex.rikkahub.core.data.db.entity

/**
 * Its fields match MemoryEntity columns, without content or assistantId.
 */
data class MemoryEmbeddingProjection(
    val id: Int,
    val embedding: ByteArray?,
    val embeddingModelId: String?,
    val keywords: String?,
    val type: Int,
    val createdAt: Long,
)
