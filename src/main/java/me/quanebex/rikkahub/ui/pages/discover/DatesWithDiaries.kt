/*
 * Passes the assistant ids straight to the repository's query for dates that have diaries.
 */
package me.quanebex.rikkahub.ui.pages.discover

internal fun DiaryVM.datesWithDiaries(assistantIds: List<String>) =
    diaryRepo.getDatesWithDiaries(assistantIds)
