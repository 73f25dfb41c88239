/*
 * Gives each lorebook row a null content type, and the items lookup still throws on an
 * out-of-range index.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.core.data.model.Lorebook

internal class LorebookItemContentType(
    private val items: List<Lorebook>,
) : (Int) -> Any? {
    // Items share no content type
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
