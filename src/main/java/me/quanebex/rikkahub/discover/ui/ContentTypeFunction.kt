/*
 * Turns a list index into a content type by applying the given lambda to the item at that index.
 */
package me.quanebex.rikkahub.discover.ui

class ContentTypeFunction(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
