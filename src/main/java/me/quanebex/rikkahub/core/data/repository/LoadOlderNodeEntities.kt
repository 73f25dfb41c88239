/*
 * Fetches the batch of nodes that precede an anchor node for the manager's assistant, returning
 * raw node entities whose messages are loaded separately.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.ChatMessageNodeEntity
import me.quanebex.rikkahub.core.data.model.MessageNode

internal class LoadOlderNodeEntities(
    private val repository: ConversationRepository,
    private val manager: ConversationRepository.MessagePaginationManager,
    private val anchorNode: MessageNode
) {
    suspend operator fun invoke(): List<ChatMessageNodeEntity> {
        // The anchor's timelineCreatedAt and id together fix the starting position; asking for
        // BATCH_SIZE + 1 rows lets a result over BATCH_SIZE reveal more older nodes.
        return repository.chatMessageDAO.getNodesOlderThan(
            manager.assistantId.toString(),
            anchorNode.timelineCreatedAt,
            anchorNode.id.toString(),
            manager.BATCH_SIZE + 1
        )
    }
}
