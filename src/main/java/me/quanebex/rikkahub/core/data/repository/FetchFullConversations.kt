/*
 * Builds full Conversation models from conversation rows. It loads all message nodes of the given
 * conversations, picks which node ids get their messages loaded, and fetches and decodes only
 * those messages. Nodes without messages keep empty message lists. Conversations with no node rows
 * fall back to nodes stored as JSON on the row, and each result is assembled by
 * conversationEntityToConversation.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.ConversationEntity
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode

@OptIn(ExperimentalUuidApi::class)
internal suspend fun ConversationRepository.fetchFullConversations(
    entities: List<ConversationEntity>,
    hydrateMessages: Boolean,
    loadAllMessages: Boolean,
    targetMessageId: String?,
): List<Conversation> {
    if (entities.isEmpty()) return emptyList()

    // The window queries below use only the first entity's assistant id, so every entity is
    // assumed to share that assistant.
    val assistantId = entities.first().assistantId
    val conversationIds = entities.map { it.id }

    // Conversation ids are queried 900 at a time so each call gets a bounded id list, then the
    // nodes are grouped per conversation.
    val allMessageNodes = conversationIds.chunked(900).flatMap { chunk ->
        chatMessageDAO.getNodesByConversationIds(chunk)
    }.groupBy { it.conversationId }

    // Node ids whose messages get loaded; others stay empty
    val visibleNodeIds: Collection<String> = when {
        !hydrateMessages -> emptySet<String>()
        loadAllMessages -> allMessageNodes.values.flatten().map { it.id }
        targetMessageId.isNullOrBlank() -> chatMessageDAO.getLatestNodeIdsOfAssistant(assistantId, 200).toSet()
        else -> {
            val globalIndex = chatMessageDAO.getMessageGlobalDepth(assistantId, targetMessageId)
            // The window reaches 20 nodes past the target's depth and is never under 100. For
            // example, depth 130 gives the latest 150 nodes, and depth 30 gives 50, which is
            // raised to 100.
            chatMessageDAO.getLatestNodeIdsOfAssistant(assistantId, (globalIndex + 20).coerceAtLeast(100)).toSet()
        }
    }

    val messagesByNode = if (visibleNodeIds.isEmpty()) {
        emptyMap()
    } else {
        // Messages are fetched 50 node ids per call and grouped by node.
        visibleNodeIds.chunked(50).flatMap { chunk ->
            chatMessageDAO.getMessagesByNodeIds(chunk)
        }.groupBy { it.nodeId }
    }

    return entities.map { entity ->
        val nodeEntities = allMessageNodes[entity.id] ?: emptyList()
        val preloadedNodes = nodeEntities
            .sortedBy { it.orderIndex }
            .map { nodeEntity ->
                MessageNode(
                    id = Uuid.parse(nodeEntity.id),
                    messages = nodeEntity.id.takeIf { it in visibleNodeIds }
                        ?.let { messagesByNode[it] }
                        ?.let { decodeMessagesSafely(it) }
                        ?: emptyList(),
                    selectIndex = nodeEntity.selectIndex,
                    conversationId = Uuid.parse(nodeEntity.conversationId),
                    orderIndex = nodeEntity.orderIndex,
                    createdAt = nodeEntity.createdAt
                )
            }

        // Fall back to nodes stored inline on the conversation row
        val legacyNodes = if (hydrateMessages && nodeEntities.isEmpty()) {
            // A malformed or unreadable inline JSON string yields no legacy nodes instead of
            // failing the whole fetch.
            try {
                val nodesString = entity.nodes
                if (nodesString.isNotBlank() && nodesString != "[]") {
                    // Only the newest 200 inline nodes are kept.
                    jsonInstant.decodeFromString<List<MessageNode>>(nodesString).takeLast(200)
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }

        // Node rows take precedence, and the inline JSON nodes are used only when there are no
        // node rows.
        val nodes = when {
            legacyNodes.isNotEmpty() && preloadedNodes.isNotEmpty() ->
                legacyNodes.filter { node -> preloadedNodes.none { it.id == node.id } } + preloadedNodes
            preloadedNodes.isNotEmpty() -> preloadedNodes
            else -> legacyNodes
        }

        conversationEntityToConversation(entity, nodes)
    }
}
