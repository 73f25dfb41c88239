/*
 * Maps a list index to the key of the item at that index; out-of-range indices throw.
 */
package me.quanebex.rikkahub.ui.pages.radio

class ItemsKey10(private val key: Function1<kotlin.Any?, kotlin.Any>, private val items: kotlin.collections.List<kotlin.Any?>) : Function1<kotlin.Int, kotlin.Any> {
    override operator fun invoke(it: Int): Any {
        return key(items[it])
    }
}
