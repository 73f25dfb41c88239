/*
 * Cold flow that collects the settings flow again on every collect call, routing each update
 * through AssistantIdsCollector to emit id lists.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import me.quanebex.rikkahub.data.datastore.Settings

class AssistantIdsFlow(
    private val flow: Flow<Settings>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        flow.collect(AssistantIdsCollector(collector))
    }
}
