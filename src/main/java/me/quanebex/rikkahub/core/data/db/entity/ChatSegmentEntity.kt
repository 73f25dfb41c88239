/*
 * One row of chat_segments: a summarized slice of one conversation (messages startMessageIndex to
 * endMessageIndex), used as a segment memory, with its optional embedding and recall count.
 */
package me.quanebex.rikkahub.core.data.db.entity

data class ChatSegmentEntity(
    val id: Int = 0,
    val assistantId: String,
    val conversationId: String,
    val content: String,
    val keywords: String? = null,
    val startMessageIndex: Int,
    val endMessageIndex: Int,
    val startTime: Long,
    val endTime: Long,
    val timestamp: Long = System.currentTimeMillis(),
    val embedding: ByteArray? = null,
    val embeddingModelId: String? = "",
    val recallCount: Int = 0,
)
