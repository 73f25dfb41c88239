/*
 * Adapts an item-to-key function to an index-to-key one by looking the index up in items.
 */
package me.quanebex.rikkahub.ui.pages.radio

class ItemsKey2(private val key: Function1<kotlin.Any?, kotlin.Any>, private val items: kotlin.collections.List<kotlin.Any?>) : Function1<kotlin.Int, kotlin.Any> {
    override operator fun invoke(it: Int): Any {
        return key(items[it])
    }
}
