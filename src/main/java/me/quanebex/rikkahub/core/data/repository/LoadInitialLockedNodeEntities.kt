/*
 * Reads the newest nodes for the pagination manager's assistant directly from the message DAO,
 * giving the first page before any anchor exists.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.ChatMessageNodeEntity

internal class LoadInitialLockedNodeEntities(
    private val repository: ConversationRepository,
    private val manager: ConversationRepository.MessagePaginationManager
) {
    suspend operator fun invoke(): List<ChatMessageNodeEntity> {
        // Up to BATCH_SIZE + 1 nodes are requested, so a result longer than BATCH_SIZE shows that
        // more nodes exist than one batch holds.
        return repository.chatMessageDAO.getLatestNodesWithMetadata(
            manager.assistantId.toString(),
            manager.BATCH_SIZE + 1
        )
    }
}
