/*
 * Turns a key function over index and item into an index-only key lambda.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.search.SearchServiceOptions

class SettingSearchItemKey(
    private val key: (Int, SearchServiceOptions) -> Any,
    private val items: List<SearchServiceOptions>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
