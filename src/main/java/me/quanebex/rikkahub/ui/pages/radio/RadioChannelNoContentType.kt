/*
 * Content-type function for channels that returns null for every item.
 */
package me.quanebex.rikkahub.ui.pages.radio

import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity

object RadioChannelNoContentType : Function1<RadioChannelEntity, Void?> {
    override fun invoke(item: RadioChannelEntity): Void? = null
}
