/*
 * Room access to the nodes (turns) of conversations and the message versions they hold. Besides
 * the per-conversation reads, nodes are read on one timeline per assistant, over all its
 * conversations, ordered by (created_at, id) so that paging has a unique cursor.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageNodeEntity
import me.quanebex.rikkahub.core.data.db.entity.ConversationEntity

@Dao
interface ChatMessageDAO {
    @Upsert
    suspend fun upsertNodes(nodes: List<ChatMessageNodeEntity>)

    @Upsert
    suspend fun upsertMessages(messages: List<ChatMessageEntity>)

    @Query(
        "SELECT * FROM chat_message_nodes WHERE conversation_id IN (:conversationIds) ORDER BY " +
            "order_index ASC"
    )
    suspend fun getNodesByConversationIds(conversationIds: List<String>): List<ChatMessageNodeEntity>

    @Query(
        "SELECT * FROM chat_messages WHERE node_id IN (:nodeIds) AND is_deleted = 0 ORDER BY " +
            "order_index ASC"
    )
    suspend fun getMessagesByNodeIds(nodeIds: List<String>): List<ChatMessageEntity>

    /**
     * The ids of the assistant's newest nodes over all its conversations, newest first.
     */
    @Query(
        "SELECT n.id FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = " +
            "n.conversation_id WHERE c.assistant_id = :assistantId ORDER BY n.created_at DESC, n.id " +
            "DESC LIMIT :limit"
    )
    suspend fun getLatestNodeIdsOfAssistant(assistantId: String, limit: Int): List<String>

    @Query(
        "SELECT n.* FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = " +
            "n.conversation_id WHERE c.assistant_id = :assistantId ORDER BY n.created_at DESC, n.id " +
            "DESC LIMIT :limit"
    )
    suspend fun getLatestNodesWithMetadata(assistantId: String, limit: Int): List<ChatMessageNodeEntity>

    /**
     * Nodes before the cursor (createdAt, nodeId) on the assistant's timeline, nearest first.
     */
    @Query(
        "SELECT n.* FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = " +
            "n.conversation_id WHERE c.assistant_id = :assistantId AND (n.created_at < :createdAt OR " +
            "(n.created_at = :createdAt AND n.id < :nodeId)) ORDER BY n.created_at DESC, n.id DESC " +
            "LIMIT :limit"
    )
    suspend fun getNodesOlderThan(assistantId: String, createdAt: Long, nodeId: String, limit: Int): List<ChatMessageNodeEntity>

    /**
     * Nodes after the cursor (createdAt, nodeId) on the assistant's timeline, nearest first.
     */
    @Query(
        "SELECT n.* FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = " +
            "n.conversation_id WHERE c.assistant_id = :assistantId AND (n.created_at > :createdAt OR " +
            "(n.created_at = :createdAt AND n.id > :nodeId)) ORDER BY n.created_at ASC, n.id ASC LIMIT " +
            ":limit"
    )
    suspend fun getNodesNewerThan(assistantId: String, createdAt: Long, nodeId: String, limit: Int): List<ChatMessageNodeEntity>

    /**
     * How many of the assistant's nodes are newer than the node holding the message; 0 when the
     * message is unknown.
     */
    @Query(
        "SELECT COUNT(*) FROM chat_message_nodes n INNER JOIN ConversationEntity c ON c.id = " +
            "n.conversation_id, (SELECT t.created_at AS at_time, t.id AS at_id FROM chat_message_nodes " +
            "t INNER JOIN chat_messages m ON m.node_id = t.id WHERE m.id = :messageId) a WHERE " +
            "c.assistant_id = :assistantId AND (n.created_at > a.at_time OR (n.created_at = a.at_time " +
            "AND n.id > a.at_id))"
    )
    suspend fun getMessageGlobalDepth(assistantId: String, messageId: String): Int

    @Query(
        "SELECT n.* FROM chat_message_nodes n INNER JOIN chat_messages m ON m.node_id = n.id WHERE " +
            "m.id = :messageId"
    )
    suspend fun getNodeOfMessage(messageId: String): ChatMessageNodeEntity?

    @Query(
        "SELECT * FROM chat_messages WHERE conversation_id = :conversationId AND is_deleted = 0 " +
            "ORDER BY created_at ASC"
    )
    suspend fun getMessagesOfConversation(conversationId: String): List<ChatMessageEntity>

    /** The assistant's messages whose stored JSON holds [query], newest first. */
    @Query(
        "SELECT m.* FROM chat_messages m INNER JOIN ConversationEntity c ON c.id = m.conversation_id " +
            "WHERE c.assistant_id = :assistantId AND m.is_deleted = 0 AND m.content_json LIKE '%' || " +
            ":query || '%' ORDER BY m.created_at DESC LIMIT :limit"
    )
    suspend fun searchMessagesOfAssistant(assistantId: String, query: String, limit: Int): List<ChatMessageEntity>

    @Query(
        "SELECT COUNT(*) FROM chat_message_nodes WHERE conversation_id = :conversationId AND " +
            "created_at > :after"
    )
    suspend fun countNodesAfter(conversationId: String, after: Long): Int

    @Query("DELETE FROM chat_message_nodes WHERE id IN (:nodeIds)")
    suspend fun deleteNodesByIds(nodeIds: List<String>)

    @Query("DELETE FROM chat_messages WHERE id IN (:messageIds)")
    suspend fun deleteMessagesByIds(messageIds: List<String>)
}
