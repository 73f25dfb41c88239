package me.quanebex.rikkahub.core.data.db.entity

/**
 * The columns of a segment that retrieval scores on, without its content; timestamp is the
 * segment's end_time.
 */
data class SegmentEmbeddingProjection(
    val id: Int,
    val embedding: ByteArray?,
    val embeddingModelId: String?,
    val keywords: String?,
    val timestamp: Long,
    val conversationId: String,
)
