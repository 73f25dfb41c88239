/*
 * Draws one memory row in a lazy list: it takes the memory at index from items and passes it to
 * MemoryItem with a grouped shape and position flags.
 */
package me.quanebex.rikkahub.ui.components.message

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.quanebex.ai.ui.UsedMemory

@Composable
private fun LazyItemScope.MemoryItemContent(
    index: Int,
    items: List<UsedMemory>,
    sortedMemories: List<UsedMemory>,
    onMemoryClick: ((UsedMemory) -> Unit)?
) {
    val memory = items[index]
    // Shape and the last flag use sortedMemories' size: with two memories, index 0 is first and
    // index 1 is last. A null onMemoryClick makes clicks do nothing.
    MemoryItem(
        memory = memory,
        shape = getGroupedShape(index, sortedMemories.size),
        isFirst = index == 0,
        isLast = index == sortedMemories.lastIndex,
        onClick = { onMemoryClick?.invoke(memory) }
    )
}
