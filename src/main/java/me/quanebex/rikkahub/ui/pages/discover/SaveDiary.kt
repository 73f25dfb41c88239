/*
 * Saves a diary edit. A null or "new" id inserts a fresh entity; any other id rebuilds the stored
 * row with the edited content and date.
 */
package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity
import me.quanebex.rikkahub.core.data.db.entity.DiaryImage

internal suspend fun DiaryVM.saveDiary(
    id: String?,
    assistantId: String,
    content: String,
    overrideImages: List<DiaryImage>?,
    date: String,
) {
    if (id == null || id == "new") {
        val newDiary = AgentDiaryEntity(
            assistantId = assistantId,
            content = content,
            date = date,
        )
        diaryRepo.insertDiary(newDiary)
    } else {
        // Fields the editor does not change come from the stored row: owner, images unless
        // overrideImages is given, creation time (now if none is stored), last message time and
        // favorite flag. Status is always set to COMPLETED.
        val existing = diaryRepo.getDiaryById(id)
        val diary = AgentDiaryEntity(
            id = id,
            assistantId = existing?.assistantId ?: assistantId,
            content = content,
            images = overrideImages ?: existing?.images ?: emptyList(),
            date = date,
            createdAt = existing?.createdAt ?: System.currentTimeMillis(),
            lastMessageAt = existing?.lastMessageAt,
            isFavorite = existing?.isFavorite ?: false,
            generationStatus = "COMPLETED",
        )
        diaryRepo.updateDiary(diary)
    }
}
