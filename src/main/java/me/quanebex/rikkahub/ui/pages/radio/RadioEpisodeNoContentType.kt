/*
 * Content-type function for episodes that returns null for every item.
 */
package me.quanebex.rikkahub.ui.pages.radio

import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity

object RadioEpisodeNoContentType : Function1<RadioEpisodeEntity, Void?> {
    override fun invoke(item: RadioEpisodeEntity): Void? = null
}
