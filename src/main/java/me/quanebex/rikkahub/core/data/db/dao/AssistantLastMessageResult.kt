/*
 * Pairs an assistant id with one message's content and creation time, which defaults to zero.
 */
package me.quanebex.rikkahub.core.data.db.dao

data class AssistantLastMessageResult(
    val assistantId: String,
    val content: String?,
    val createdAt: Long = 0
)
