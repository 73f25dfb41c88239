/*
 * Sorts conversations so the most recently updated one comes first.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.core.data.model.Conversation

private class ConversationRecencyComparator : Comparator<Conversation> {
    override fun compare(a: Conversation, b: Conversation): Int {
        // The arguments are swapped, giving descending order; equal timestamps compare as 0.
        return compareValues(b.updateAt.toEpochMilli(), a.updateAt.toEpochMilli())
    }
}
