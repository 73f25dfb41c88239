/*
 * Turns a per-item key function into an index lookup. The index must be within items.
 */
package me.quanebex.rikkahub.ui.pages.discover

class AddDiaryAuthorSheetItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
