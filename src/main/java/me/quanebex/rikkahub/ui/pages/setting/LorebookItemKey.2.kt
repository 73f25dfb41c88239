/*
 * Builds a lazy-list item key by passing the index and its lorebook to the supplied key function.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.core.data.model.Lorebook

internal class LorebookItemKey(
    private val key: (Int, Lorebook) -> Any,
    private val items: List<Lorebook>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
