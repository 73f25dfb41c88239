/*
 * Orders message nodes ascending by timelineCreatedAt only; ties return 0 and need a further
 * comparator to separate them.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.model.MessageNode

class SyncConversationNodesTimelineComparator() : Comparator<MessageNode> {
    override fun compare(left: MessageNode, right: MessageNode): Int {
        return compareValues(left.timelineCreatedAt, right.timelineCreatedAt)
    }
}
