/*
 * Adapts an item-to-content-type function to take a list index; an out-of-range index throws.
 */
package me.quanebex.rikkahub.ui.pages.radio

class ItemsContentType3(private val contentType: Function1<kotlin.Any?, kotlin.Any?>, private val items: kotlin.collections.List<kotlin.Any?>) : Function1<kotlin.Int, kotlin.Any?> {
    override operator fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
