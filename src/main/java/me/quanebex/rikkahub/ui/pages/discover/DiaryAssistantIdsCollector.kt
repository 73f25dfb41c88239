/*
 * Maps each Settings emission to an id list for the downstream collector, with the literal "USER"
 * first and then the assistant ids in comparator order.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.data.datastore.Settings

private class DiaryAssistantIdsCollector(
    private val collector: FlowCollector<List<String>>
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        // sortedWith is stable, so assistants the comparator ranks equal keep their settings
        // order.
        val orderedAssistants = value.assistants.sortedWith(DiaryPersonnelListComparator())
        collector.emit(listOf("USER") + orderedAssistants.map { it.id.toString() })
    }
}
