/*
 * Creates or updates a diary entry through diaryRepo. It inserts when the id is missing or "new",
 * and otherwise rebuilds the whole entity, filling gaps from the stored row.
 */
package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity
import me.quanebex.rikkahub.core.data.db.entity.DiaryImage

internal suspend fun DiaryVM.saveDiary(
    id: String?,
    assistantId: String,
    content: String,
    overrideImages: List<DiaryImage>?,
    date: String
) {
    // Both a null id and the literal "new" mean an unsaved entry, so images and timestamps are
    // left to AgentDiaryEntity's defaults.
    if (id == null || id == "new") {
        diaryRepo.insertDiary(
            AgentDiaryEntity(
                assistantId = assistantId,
                content = content,
                date = date
            )
        )
    } else {
        // If no row is found, existing is null, so the caller's assistantId, no images and the
        // current time are used. A non-null overrideImages replaces the stored images.
        val existing = diaryRepo.getDiaryById(id)
        diaryRepo.updateDiary(
            AgentDiaryEntity(
                id = id,
                assistantId = existing?.assistantId ?: assistantId,
                content = content,
                images = overrideImages ?: existing?.images ?: emptyList(),
                date = date,
                createdAt = existing?.createdAt ?: System.currentTimeMillis(),
                lastMessageAt = existing?.lastMessageAt
            )
        )
    }
}
