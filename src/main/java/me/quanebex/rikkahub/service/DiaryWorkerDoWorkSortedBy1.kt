/*
 * Compares two messages by the value createdAtMillis gives for each, so smaller values sort first.
 */
package me.quanebex.rikkahub.service

import me.quanebex.ai.ui.UIMessage

private class DiaryWorkerDoWorkSortedBy1 : Comparator<UIMessage> {
    override fun compare(first: UIMessage, second: UIMessage): Int {
        return compareValues(
            first.createdAtMillis(),
            second.createdAtMillis()
        )
    }
}
