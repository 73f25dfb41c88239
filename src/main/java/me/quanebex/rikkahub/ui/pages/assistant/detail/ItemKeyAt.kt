/*
 * Turns a per-item key selector into one that looks items up by index.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
