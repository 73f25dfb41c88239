/*
 * Maps an index to the key function's result for that item in items.
 */
package me.quanebex.rikkahub.discover.ui

class BookShelfItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
