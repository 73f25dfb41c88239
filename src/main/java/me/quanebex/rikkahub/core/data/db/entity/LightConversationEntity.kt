package me.quanebex.rikkahub.core.data.db.entity

/**
 * A ConversationEntity row without its heavy columns (the legacy node JSON and the context
 * summary), for lists and paging; the full row is loaded only when a chat is opened.
 */
data class LightConversationEntity(
    val id: String,
    val assistantId: String,
    val title: String,
    val createAt: Long,
    val updateAt: Long,
    val isPinned: Boolean,
)
