package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.model.Assistant

// Maps a list index to the content type of the assistant at that index.
@Suppress("ktlint")
internal class AutoDiarySettingsItemContentType(private val contentType: (Assistant) -> Any?, private val items: List<Assistant>) :
    (Int) -> Any? {
    /**
     * Reads the list captured at construction, so the index must lie within it.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
