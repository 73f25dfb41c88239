/*
 * Maps a list index to a content type by applying the caller's function to the channel at that
 * index.
 */
package me.quanebex.rikkahub.ui.pages.radio

import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity

class RadioChannelContentType(
    private val contentType: (RadioChannelEntity) -> Any?,
    private val items: List<RadioChannelEntity>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
