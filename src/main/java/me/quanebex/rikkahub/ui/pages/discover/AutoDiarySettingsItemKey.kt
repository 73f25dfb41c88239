package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.model.Assistant

// Maps a list index to the key of the assistant at that index.
@Suppress("ktlint")
internal class AutoDiarySettingsItemKey(private val key: (Assistant) -> Any, private val items: List<Assistant>) :
    (Int) -> Any {
    /**
     * The index must be valid for the captured items, or the lookup throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
