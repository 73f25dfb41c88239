/*
 * Works out which wanted message ids are not yet present among loaded nodes. It also replaces
 * empty placeholder nodes in an earlier Conversation with populated nodes that share the same node
 * id from a hydrated copy. Node order and membership always follow the earlier conversation.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode

/**
 * 会话加载规则：找出尚未加载的目标消息，并用已加载的节点替换无 message 的占位节点。
 */
object ConversationHydrationRules {

    fun findUnloadedTargetIds(
        conversation: Conversation,
        targetMessageIds: Set<Uuid>,
    ): Set<Uuid> {
        if (targetMessageIds.isEmpty()) return emptySet()

        // Only message ids are collected, so a target that is a node id never counts as loaded.
        val loadedMessageIds = conversation.messageNodes
            .asSequence()
            .filter { it.messages.isNotEmpty() }
            .flatMap { it.messages.asSequence() }
            .map { it.id }
            .toSet()

        return targetMessageIds
            .filter { it !in loadedMessageIds }
            .toSet()
    }

    fun mergePlaceholderNodes(
        previous: Conversation,
        hydrated: Conversation,
    ): Conversation {
        // An empty hydrated result leaves previous unchanged.
        if (hydrated.messageNodes.isEmpty()) return previous

        val hydratedById: Map<Uuid, MessageNode> = hydrated.messageNodes.associateBy { it.id }
        var changed = false
        val merged = previous.messageNodes.map { previousNode ->
            if (previousNode.messages.isNotEmpty()) {
                previousNode
            } else {
                // Hydrated nodes with no placeholder counterpart in previous are ignored. A
                // replacement that is itself empty is skipped.
                val replacement = hydratedById[previousNode.id]
                if (replacement == null || replacement.messages.isEmpty()) {
                    previousNode
                } else {
                    changed = true
                    replacement
                }
            }
        }
        // The same previous instance is returned when nothing was replaced, so no copy is made.
        return if (changed) previous.copy(messageNodes = merged) else previous
    }
}
