/*
 * Forwards the repository's flow of diaries for the given assistant ids into the collector,
 * suspending for as long as that flow emits.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

internal suspend fun DiaryVM.emitDiariesByAssistants(
    collector: FlowCollector<List<AgentDiaryEntity>>,
    assistantIds: List<String>
) {
    collector.emitAll(diaryRepo.getDiariesByAssistants(assistantIds))
}
