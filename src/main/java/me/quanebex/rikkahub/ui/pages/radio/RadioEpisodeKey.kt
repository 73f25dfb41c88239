/*
 * Maps an index to a key by passing both the index and that episode to the caller's function.
 */
package me.quanebex.rikkahub.ui.pages.radio

import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity

class RadioEpisodeKey(
    private val key: (Int, RadioEpisodeEntity) -> Any,
    private val items: List<RadioEpisodeEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
