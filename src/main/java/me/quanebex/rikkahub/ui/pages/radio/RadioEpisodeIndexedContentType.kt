/*
 * Gives every index a null content type, though the list lookup still throws for an index out of
 * range.
 */
package me.quanebex.rikkahub.ui.pages.radio

import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity

class RadioEpisodeIndexedContentType(private val items: List<RadioEpisodeEntity>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
