/*
 * Splits the pair into the repository query, passing the date as its ISO yyyy-MM-dd string.
 */
package me.quanebex.rikkahub.ui.pages.discover

import java.time.LocalDate

internal fun DiaryVM.diariesByDateAndAssistants(
    dateAndAssistants: Pair<LocalDate, List<String>>
) = diaryRepo.getDiariesByDateAndAssistants(
    date = dateAndAssistants.first.toString(),
    assistantIds = dateAndAssistants.second
)
