package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

// Opens the given diary by passing its id to the click callback.
@Suppress("ktlint")
internal class DiaryCalendarDiaryClick(private val onDiaryClick: (String) -> Unit, private val diary: AgentDiaryEntity) :
    () -> Unit {
    /**
     * The diary is bound at construction, so each row's click reports its own id.
     */
    override fun invoke() {
        onDiaryClick(diary.id)
    }
}
