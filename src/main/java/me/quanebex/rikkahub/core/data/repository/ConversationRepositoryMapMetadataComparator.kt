/*
 * Sorts chat messages by orderIndex in ascending order, so index 2 comes before index 5, and equal
 * indexes compare as 0.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity

class ConversationRepositoryMapMetadataComparator : Comparator<ChatMessageEntity> {
    override fun compare(a: ChatMessageEntity, b: ChatMessageEntity): Int = compareValues(a.orderIndex, b.orderIndex)
}
