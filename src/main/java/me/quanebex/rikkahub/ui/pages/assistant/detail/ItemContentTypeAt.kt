/*
 * Turns a per-item content-type selector into an index-based one over a fixed list.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
