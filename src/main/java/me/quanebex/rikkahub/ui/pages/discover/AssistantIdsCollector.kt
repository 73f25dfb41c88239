/*
 * Turns each Settings value it receives into exactly one emitted list of assistant ids, ordered by
 * DiaryVMPersonnelListComparator.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.FlowCollector

import me.quanebex.rikkahub.data.datastore.Settings

/**
 * Emits "USER" followed by the ids of the sorted assistants.
 */
class AssistantIdsCollector(
    private val collector: FlowCollector<List<String>>,
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        val sortedAssistants = value.assistants.sortedWith(DiaryVMPersonnelListComparator())
        val ids = ArrayList<String>(sortedAssistants.size)
        for (assistant in sortedAssistants) {
            ids.add(assistant.id.toString())
        }
        // The "USER" entry is always prepended, so an empty assistant list still emits a
        // one-element list.
        collector.emit(listOf("USER") + ids)
    }
}
