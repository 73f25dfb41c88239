package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

// Maps a list index to the key of the diary at that index.
@Suppress("ktlint")
internal class DiaryCalendarItemKey(private val key: (AgentDiaryEntity) -> Any, private val diaries: List<AgentDiaryEntity>) :
    (Int) -> Any {
    /**
     * The key comes from the diary at that index, and an index outside diaries throws.
     */
    override fun invoke(index: Int): Any {
        return key(diaries[index])
    }
}
