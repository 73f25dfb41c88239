package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.FlowCollector

import me.quanebex.rikkahub.data.datastore.Settings

/**
 * Emits "USER" followed by the ids of the sorted assistants.
 */
class DiaryVMMap2Collector(
    private val collector: FlowCollector<List<String>>,
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        // This sort fixes the order of ids downstream sees.
        val s = value.assistants.sortedWith(DiaryVMPersonnelListComparator())
        val aList = ArrayList<String>(s.size)
        for (assistant in s) {
            val u = assistant.id
            aList.add(u.toString())
        }
        // "USER" always comes first; with no assistants the result is just ["USER"].
        collector.emit(listOf("USER") + aList)
    }
}
