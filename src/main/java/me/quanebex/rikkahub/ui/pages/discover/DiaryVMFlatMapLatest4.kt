/*
 * Unpacks a date and assistant-id list, then relays the repository's diary flow for that pair into
 * the collector until it ends.
 */
package me.quanebex.rikkahub.ui.pages.discover

import java.time.LocalDate

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class DiaryVMFlatMapLatest4(
    private val vm: DiaryVM,
) {
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        pair: Pair<LocalDate, List<String>>
    ) {
        val date = pair.first
        val assistantIds = pair.second
        collector.emitAll(
            vm.diaryRepo.getDiariesByDateAndAssistants(date.toString(), assistantIds)
        )
    }
}
