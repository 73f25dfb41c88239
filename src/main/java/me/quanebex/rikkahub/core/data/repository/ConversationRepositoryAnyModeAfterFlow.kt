/*
 * Adapts an untyped upstream flow into a flow of full conversation lists. Each collect call
 * subscribes to upstream with a new ConversationRepositoryAnyModeAfterCollector.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Upstream is typed Any?, so any flow fits here, but its values must still be summary lists.
 */
class ConversationRepositoryAnyModeAfterFlow(private val upstream: Flow<Any?>, private val repository: me.quanebex.rikkahub.core.data.repository.ConversationRepository) :
    kotlinx.coroutines.flow.Flow<List<me.quanebex.rikkahub.core.data.model.Conversation>> {
    override suspend fun collect(collector: FlowCollector<List<me.quanebex.rikkahub.core.data.model.Conversation>>) {
        upstream.collect(ConversationRepositoryAnyModeAfterCollector(collector, repository))
    }
}
