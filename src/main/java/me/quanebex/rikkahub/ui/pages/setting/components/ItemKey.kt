/*
 * Maps a list index to a key by applying the key lambda to that item.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
