/*
 * Turns a key built from index and entry into the index-only function a lazy list key takes,
 * looking the entry up in items.
 */
package me.quanebex.rikkahub.ui.components.message

import me.quanebex.ai.ui.UsedLorebookEntry

private class LorebookEntryItemKey(
    private val key: (Int, UsedLorebookEntry) -> Any,
    private val items: List<UsedLorebookEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
