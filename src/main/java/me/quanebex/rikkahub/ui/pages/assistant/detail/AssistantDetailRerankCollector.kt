/*
 * Forwards the rerank model id from each Settings emission downstream as a string, or null when it
 * is unset.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.data.datastore.Settings

class AssistantDetailRerankCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        downstream.emit(value.rerankModelId?.toString())
    }
}
