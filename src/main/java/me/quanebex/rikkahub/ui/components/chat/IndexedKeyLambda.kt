/*
 * Builds a key for an index by passing that index and its item to key.
 */
package me.quanebex.rikkahub.ui.components.chat

internal class IndexedKeyLambda(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
