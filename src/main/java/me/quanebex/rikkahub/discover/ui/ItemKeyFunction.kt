/*
 * Turns a list index into the key produced for the item at that index.
 */
package me.quanebex.rikkahub.discover.ui

class ItemKeyFunction(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
