/*
 * Orders message nodes ascending by orderIndex; equal indices compare as 0, so a stable sort keeps
 * their existing order.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.ChatMessageNodeEntity

class FetchFullConversationsOrderIndexComparator : Comparator<ChatMessageNodeEntity> {
    override fun compare(a: ChatMessageNodeEntity, b: ChatMessageNodeEntity): Int {
        return compareValues(a.orderIndex, b.orderIndex)
    }
}
