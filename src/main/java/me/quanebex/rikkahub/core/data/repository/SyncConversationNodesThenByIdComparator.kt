/*
 * Wraps another node comparator and breaks its ties by comparing node ids as strings, giving a
 * total order.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.model.MessageNode

class SyncConversationNodesThenByIdComparator(
    private val thisThenBy: Comparator<MessageNode>
) : Comparator<MessageNode> {
    override fun compare(left: MessageNode, right: MessageNode): Int {
        val timelineComparison = thisThenBy.compare(left, right)
        // Only a zero from the wrapped comparator reaches the id check; equal timestamps with ids
        // "a1" and "b2" give a negative result.
        if (timelineComparison != 0) return timelineComparison
        return compareValues(left.id.toString(), right.id.toString())
    }
}
