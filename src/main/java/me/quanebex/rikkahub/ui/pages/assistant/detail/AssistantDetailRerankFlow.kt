/*
 * Turns a Settings flow into a flow of rerank model id strings. Each collect runs the source with
 * an AssistantDetailRerankCollector that wraps the caller's collector.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.data.datastore.Settings

class AssistantDetailRerankFlow(private val source: Flow<Settings>) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(AssistantDetailRerankCollector(downstream = collector))
    }
}
