/*
 * Turns a key function over index and mode into a per-index key lookup on the list.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.core.data.model.Mode

class ItemsIndexedKey(
    private val key: (Int, Mode) -> Any,
    private val items: List<Mode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
