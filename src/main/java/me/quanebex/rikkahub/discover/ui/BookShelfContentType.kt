/*
 * Turns a per-item content-type function into a lookup by index over a fixed item list.
 */
package me.quanebex.rikkahub.discover.ui

class BookShelfContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
