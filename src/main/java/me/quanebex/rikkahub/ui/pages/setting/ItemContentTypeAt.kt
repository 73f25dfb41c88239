/*
 * Turns a per-item content type function into an index lookup; an out-of-range index throws.
 */
package me.quanebex.rikkahub.ui.pages.setting

// Resolves the lazy list content type for the item at a given index.
class ItemContentTypeAt(
        private val contentType: (Any?) -> Any?,
        private val items: List<Any?>,
) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
                return contentType(items[index])
        }
}
