/*
 * One row of ConversationEntity: a chat's own fields. Its messages live in chat_message_nodes and
 * chat_messages; nodes holds the JSON node list of chats written before those tables.
 */
package me.quanebex.rikkahub.core.data.db.entity

/**
 * Column for column the ConversationEntity table; the defaults are the table's DEFAULTs.
 */
data class ConversationEntity(
    val id: String,
    val assistantId: String = "0950e2dc-9bd5-4801-afa3-aa887aa36b4e",
    val title: String,
    val nodes: String = "[]",
    val createAt: Long,
    val updateAt: Long,
    val truncateIndex: Int = -1,
    val lastArchivedMessageTime: Long = 0,
    val suggestions: String = "[]",
    val isPinned: Boolean = false,
    val isConsolidated: Boolean = false,
    val enabledModeIds: String = "[]",
    val contextSummary: String = "",
    val contextSummaryUpToIndex: Int = -1,
    val lastSummarizedMessageTime: Long = 0,
    val lastSummarizedMessageId: String = "",
    val lastPruneTime: Long = 0,
    val lastPruneMessageCount: Int = 0,
    val lastRefreshTime: Long = 0,
    val segmentFailureCount: Int = 0,
    val isVirtual: Boolean = false,
)
