/*
 * Adapts a Settings flow into an Assistant flow. Each call to collect subscribes to the source and
 * routes every emission through an AssistantDetailAssistantCollector bound to the same view model.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings

class AssistantDetailAssistantFlow(private val vm: AssistantDetailVM, private val source: Flow<Settings>) : Flow<Assistant> {

    override suspend fun collect(collector: FlowCollector<Assistant>) {
        // Each collector gets its own subscription to the source, so the lookup runs once per
        // emission for each collector.
        source.collect(
            AssistantDetailAssistantCollector(
                vm = vm,
                downstream = collector
            )
        )
    }
}
