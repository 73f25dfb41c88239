/*
 * Turns an index into a content type by passing items[it] to contentType; the result may be null.
 */
package me.quanebex.rikkahub.ui.pages.radio

class ItemsContentType11(private val contentType: Function1<kotlin.Any?, kotlin.Any?>, private val items: kotlin.collections.List<kotlin.Any?>) : Function1<kotlin.Int, kotlin.Any?> {
    override operator fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
