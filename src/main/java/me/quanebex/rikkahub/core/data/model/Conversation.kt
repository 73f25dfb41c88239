package me.quanebex.rikkahub.core.data.model

import android.net.Uri
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.serialization.Serializable
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import java.time.Instant
import kotlin.uuid.Uuid

/**
 * A chat with one assistant: a list of nodes, each holding the versions of one message.
 * [contextSummaryUpToIndex] is the last message index the context summary covers (-1: none).
 */
data class Conversation(
    val id: Uuid = Uuid.random(),
    val assistantId: Uuid,
    val messageNodes: List<MessageNode> = emptyList(),
    val chatSuggestions: List<String> = emptyList(),
    val enabledModeIds: Set<Uuid> = emptySet(),
    val updateAt: Instant = Instant.now(),
    val contextSummaryUpToIndex: Int = -1,
) {
    /**
     * The selected version of each loaded node; placeholder nodes without messages are skipped.
     */
    val currentMessages: List<UIMessage>
        get() = messageNodes.filter { it.messages.isNotEmpty() }.map { it.currentMessage }

    /**
     * The files this chat's messages keep in the app's storage.
     */
    val files: List<Uri>
        get() = messageNodes.flatMap { it.messages }.flatMap { it.parts }.mapNotNull { part ->
            when (part) {
                is UIMessagePart.Image -> part.url
                is UIMessagePart.Audio -> part.url
                else -> null
            }?.takeIf { it.startsWith("file:") }?.let(Uri::parse)
        }

    /**
     * Puts [messages] in as the current versions, one per node in order: a message already in its
     * node replaces that version, a new one is added as the node's newest version, and messages
     * past the last node get new nodes. Nodes past the last message are dropped.
     */
    fun updateCurrentMessages(messages: List<UIMessage>): Conversation {
        val nodes = messages.mapIndexed { index, message ->
            val node = messageNodes.getOrNull(index) ?: return@mapIndexed MessageNode.of(message, id)
            val at = node.messages.indexOfFirst { it.id == message.id }
            if (at >= 0) {
                node.copy(messages = node.messages.toMutableList().also { it[at] = message }, selectIndex = at)
            } else {
                node.copy(messages = node.messages + message, selectIndex = node.messages.size)
            }
        }
        return copy(messageNodes = nodes)
    }
}

/**
 * One turn of a chat: the versions of a message (regenerations) and which one is shown.
 * [createdAt] is the stored node time in epoch milliseconds; 0 for nodes from older JSON.
 */
@Serializable
data class MessageNode(
    val id: Uuid = Uuid.random(),
    val messages: List<UIMessage> = emptyList(),
    val selectIndex: Int = 0,
    val conversationId: Uuid = Uuid.NIL,
    val orderIndex: Int = 0,
    val createdAt: Long = 0L,
) {
    /** The shown version; an index out of range shows the newest. */
    val currentMessage: UIMessage get() = messages.getOrNull(selectIndex) ?: messages.last()

    val role: MessageRole get() = messages.firstOrNull()?.role ?: MessageRole.USER

    /**
     * The node's place on the one timeline of a chat (epoch milliseconds): its stored time, or for
     * older nodes without one, the time of its first message.
     */
    val timelineCreatedAt: Long
        get() = if (createdAt > 0L) createdAt
        else messages.firstOrNull()?.createdAt?.toInstant(TimeZone.currentSystemDefault())?.toEpochMilliseconds() ?: 0L

    companion object {
        fun of(message: UIMessage, conversationId: Uuid): MessageNode =
            MessageNode(messages = listOf(message), conversationId = conversationId)
    }
}

/**
 * Removes the messages with [messageIds] from every node; a node keeps showing the same version
 * when it is left, else a neighbour. Nodes left without messages are removed.
 */
fun deleteMessages(conversation: Conversation, messageIds: Set<Uuid>): ConversationMessageDeletion {
    val deletedNodeIds = mutableSetOf<Uuid>()
    val deletedMessageIds = mutableSetOf<Uuid>()
    val nodes = conversation.messageNodes.mapNotNull { node ->
        val kept = node.messages.filterNot { it.id in messageIds }
        if (kept.size == node.messages.size) return@mapNotNull node
        node.messages.filter { it.id in messageIds }.mapTo(deletedMessageIds) { it.id }
        if (kept.isEmpty()) {
            deletedNodeIds += node.id
            null
        } else {
            val shown = kept.indexOfFirst { it.id == node.messages.getOrNull(node.selectIndex)?.id }
            node.copy(messages = kept, selectIndex = if (shown >= 0) shown else node.selectIndex.coerceAtMost(kept.lastIndex))
        }
    }
    return ConversationMessageDeletion(
        conversation = conversation.copy(messageNodes = nodes),
        deletedNodeIds = deletedNodeIds,
        deletedMessageIds = deletedMessageIds,
    )
}
