/*
 * Sorts message nodes by orderIndex in descending order, since passing b before a to compareValues
 * puts index 5 ahead of index 2.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.ChatMessageNodeEntity

class ConversationRepositoryLoadMoreMessagesComparator : Comparator<ChatMessageNodeEntity> {
    override fun compare(a: ChatMessageNodeEntity, b: ChatMessageNodeEntity): Int = compareValues(b.orderIndex, a.orderIndex)
}
