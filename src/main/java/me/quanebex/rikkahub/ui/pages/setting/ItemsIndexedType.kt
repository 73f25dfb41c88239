/*
 * Returns a null content type for every index, but still reads items[index], so an out-of-range
 * index throws.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.core.data.model.Mode

class ItemsIndexedType(
    private val items: List<Mode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
