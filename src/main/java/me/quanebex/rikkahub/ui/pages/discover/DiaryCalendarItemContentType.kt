package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

// Maps a list index to the content type of the diary at that index.
@Suppress("ktlint")
internal class DiaryCalendarItemContentType(private val contentType: (AgentDiaryEntity) -> Any?, private val diaries: List<AgentDiaryEntity>) :
    (Int) -> Any? {
    /**
     * Looks up the diary in the captured list, so the index must lie within it.
     */
    override fun invoke(index: Int): Any? {
        return contentType(diaries[index])
    }
}
