/*
 * Maps a list index to a key by applying the caller's key function to that channel.
 */
package me.quanebex.rikkahub.ui.pages.radio

import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity

class RadioChannelKey(
    private val key: (RadioChannelEntity) -> Any,
    private val items: List<RadioChannelEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
