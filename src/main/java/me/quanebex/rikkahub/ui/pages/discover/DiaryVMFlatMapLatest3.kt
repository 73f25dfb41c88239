/*
 * Relays every value of the repository's dates-with-diaries flow for the given assistant ids into
 * the collector, suspending until that flow completes.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class DiaryVMFlatMapLatest3(
    private val vm: DiaryVM,
) {
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        assistantIds: List<String>
    ) {
        collector.emitAll(vm.diaryRepo.getDatesWithDiaries(assistantIds))
    }
}
