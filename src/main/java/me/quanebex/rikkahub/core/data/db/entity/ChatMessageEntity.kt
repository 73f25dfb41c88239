/*
 * One row of chat_messages: one version of a node's message, stored as UIMessage JSON.
 * orderIndex is the version's place within its node.
 */
package me.quanebex.rikkahub.core.data.db.entity

data class ChatMessageEntity(
    val id: String,
    val nodeId: String,
    val conversationId: String,
    val contentJson: String,
    val createdAt: Long,
    val orderIndex: Int,
    val isDeleted: Boolean = false,
)
