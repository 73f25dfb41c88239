/*
 * Draws one lorebook entry row in a lazy list: it takes the entry at index from items and passes
 * it to LorebookEntryItem with a grouped shape and position flags.
 */
package me.quanebex.rikkahub.ui.components.message

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.quanebex.ai.ui.UsedLorebookEntry

@Composable
private fun LazyItemScope.LorebookEntryItemContent(
    index: Int,
    items: List<UsedLorebookEntry>,
    sortedEntries: List<UsedLorebookEntry>,
    onEntryClick: ((UsedLorebookEntry) -> Unit)?
) {
    val entry = items[index]
    // Shape and the last flag are measured against sortedEntries: with three entries, index 0 is
    // first, index 2 is last, index 1 is neither. A null onEntryClick makes the click do nothing.
    LorebookEntryItem(
        entry = entry,
        shape = getGroupedShape(index, sortedEntries.size),
        isFirst = index == 0,
        isLast = index == sortedEntries.lastIndex,
        onClick = { onEntryClick?.invoke(entry) }
    )
}
