/*
 * Exposes an untyped upstream as a flow of assistant ids, wrapping each caller in
 * ConversationRepositoryMostActiveCollector, which pulls out the id.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConversationRepositoryMostActiveFlow(private val upstream: Flow<Any?>) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ConversationRepositoryMostActiveCollector(collector))
    }
}
