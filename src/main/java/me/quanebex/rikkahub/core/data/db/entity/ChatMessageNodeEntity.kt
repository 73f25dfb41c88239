/*
 * One row of chat_message_nodes: a turn of a conversation, holding the index of its shown message
 * version, its place in the conversation and its time on the assistant's timeline.
 */
package me.quanebex.rikkahub.core.data.db.entity

data class ChatMessageNodeEntity(
    val id: String,
    val conversationId: String,
    val selectIndex: Int = 0,
    val orderIndex: Int,
    val createdAt: Long,
)
