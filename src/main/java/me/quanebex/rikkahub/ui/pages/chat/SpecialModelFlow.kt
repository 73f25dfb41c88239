/*
 * Exposes a settings flow as a flow of the current chat model by wrapping the downstream
 * collector.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.ai.provider.Model
import me.quanebex.rikkahub.data.datastore.Settings

class SpecialModelFlow(private val delegate: Flow<Settings>) : Flow<Model?> {
    override suspend fun collect(collector: FlowCollector<Model?>) {
        // Each collect call collects the settings flow anew.
        delegate.collect(EffectiveModelCollector(collector))
    }
}
