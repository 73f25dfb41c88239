/*
 * Turns a settings stream into the effective search mode: SpecialSearchModeFlow wraps each
 * downstream collector in a SearchModeCollector, which emits one mode per settings value.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.AssistantSearchMode
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant

class SearchModeCollector(
    private val collector: FlowCollector<AssistantSearchMode>,
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        // The current assistant's mode wins, then the global setting, then Off, so null at both
        // levels still emits Off.
        collector.emit(
            value.getCurrentAssistant().searchMode
                ?: value.searchMode
                ?: AssistantSearchMode.Off
        )
    }
}

class SpecialSearchModeFlow(private val delegate: Flow<Settings>) :
    Flow<AssistantSearchMode> {
    override suspend fun collect(collector: FlowCollector<AssistantSearchMode>) {
        delegate.collect(SearchModeCollector(collector))
    }
}
