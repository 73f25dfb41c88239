/*
 * Returns the repository's favorite diaries for the given assistant ids, unchanged.
 */
package me.quanebex.rikkahub.ui.pages.discover

internal fun DiaryVM.favoriteDiaries(assistantId: List<String>) =
    diaryRepo.getFavoriteDiariesByAssistants(assistantId)
