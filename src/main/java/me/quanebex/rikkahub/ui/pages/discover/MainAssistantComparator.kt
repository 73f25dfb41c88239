/*
 * Sorts main assistants first, since swapping the operands reverses Boolean order, where false
 * precedes true.
 */
package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.model.Assistant

class MainAssistantComparator : Comparator<Assistant> {
    override fun compare(
        left: Assistant,
        right: Assistant
    ): Int = right.isMain.compareTo(left.isMain)
}
