/*
 * One row of ChatEpisodeEntity: an archived summary of a stretch of chat (an episodic memory) with
 * its optional embedding, the time span it covers and how significant it was rated.
 */
package me.quanebex.rikkahub.core.data.db.entity

/**
 * embedding and embeddingModelId are equal only by reference in the generated equals, as in
 * MemoryEntity. id 0 lets SQLite assign one on insert.
 */
data class ChatEpisodeEntity(
    val id: Int = 0,
    val assistantId: String,
    val content: String,
    val keywords: String? = null,
    val embedding: ByteArray? = null,
    val embeddingModelId: String? = "",
    val startTime: Long,
    val endTime: Long,
    val lastAccessedAt: Long = 0,
    val significance: Int = 5,
    val conversationId: String? = "",
)
