package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.core.data.model.LorebookEntry

/**
 * Adapter that converts a key-generation lambda + backing list into a key function for LazyListScope.itemsIndexed().
 */
class LorebookItemKey(
    private val key: (index: Int, item: LorebookEntry) -> Any,
    private val items: List<LorebookEntry>
) : (Int) -> Any {
    /**
     * Throws if index is outside the items list.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
