/*
 * Orders conversations newest first by update time, compared as epoch milliseconds.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.model.Conversation

internal class ConversationUpdateComparator : Comparator<Conversation> {
    override fun compare(left: Conversation, right: Conversation): Int {
        // The arguments are swapped (right before left) so larger timestamps sort first. Equal
        // times give 0.
        return compareValues(
            right.updateAt.toEpochMilli(),
            left.updateAt.toEpochMilli()
        )
    }
}
