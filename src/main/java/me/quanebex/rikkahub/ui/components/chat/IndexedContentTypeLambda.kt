/*
 * Returns null as the content type for every index of items.
 */
package me.quanebex.rikkahub.ui.components.chat

internal class IndexedContentTypeLambda(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
