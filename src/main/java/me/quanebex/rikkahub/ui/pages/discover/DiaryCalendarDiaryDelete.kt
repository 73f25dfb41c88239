package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

// Deletes the given diary by passing its id to the delete callback.
@Suppress("ktlint")
internal class DiaryCalendarDiaryDelete(private val onDelete: (String) -> Unit, private val diary: AgentDiaryEntity) :
    () -> Unit {
    /**
     * The diary is bound at construction, so each row's delete sends only that diary's id.
     */
    override fun invoke() {
        onDelete(diary.id)
    }
}
