/*
 * Maps a list index to a content type by applying the lambda to that item.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
