/*
 * Feeds the collector either diary search results from the repository or, for a blank query, one
 * empty list.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

internal suspend fun DiaryVM.emitSearchResults(
    collector: FlowCollector<List<AgentDiaryEntity>>,
    query: String
) {
    // Empty and whitespace-only queries never reach searchDiaries.
    val flow = if (query.isBlank()) {
        flowOf(emptyList())
    } else {
        diaryRepo.searchDiaries(query)
    }
    collector.emitAll(flow)
}
