package me.quanebex.rikkahub.core.data.model

import kotlin.uuid.Uuid

/**
 * 会话消息删除结果，包含更新后的会话以及被删除的节点 ID 和消息 ID。
 */
data class ConversationMessageDeletion(
    val conversation: Conversation,
    val deletedNodeIds: Set<Uuid>,
    val deletedMessageIds: Set<Uuid>,
)
