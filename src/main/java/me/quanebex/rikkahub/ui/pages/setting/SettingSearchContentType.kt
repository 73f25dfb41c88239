/*
 * Content-type lambda for the search list: reads the item at index, then always returns null.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.search.SearchServiceOptions

class SettingSearchContentType(
    private val items: List<SearchServiceOptions>
) : (Int) -> Any? {
    // Items share no content type
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
