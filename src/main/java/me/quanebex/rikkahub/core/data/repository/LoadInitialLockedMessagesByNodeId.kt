/*
 * Fetches the messages belonging to a fixed list of nodes through the repository and returns them
 * grouped into a map keyed by string, as loadMessagesForNodes builds it.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageNodeEntity

internal class LoadInitialLockedMessagesByNodeId(
    private val repository: ConversationRepository,
    private val nodesToLoad: List<ChatMessageNodeEntity>
) {
    suspend operator fun invoke(): Map<String, List<ChatMessageEntity>> {
        return repository.loadMessagesForNodes(nodesToLoad)
    }
}
