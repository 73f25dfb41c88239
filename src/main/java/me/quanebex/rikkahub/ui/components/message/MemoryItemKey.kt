/*
 * Turns a key built from index and memory into an index-only key function by looking the memory up
 * in items.
 */
package me.quanebex.rikkahub.ui.components.message

import me.quanebex.ai.ui.UsedMemory

private class MemoryItemKey(
    private val key: (Int, UsedMemory) -> Any,
    private val items: List<UsedMemory>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
