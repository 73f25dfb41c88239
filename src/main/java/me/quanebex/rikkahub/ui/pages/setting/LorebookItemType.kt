/*
 * Gives every index a null content type; items[index] still throws for an out-of-range index.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.core.data.model.LorebookEntry

class LorebookItemType(private val items: List<LorebookEntry>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
