/*
 * Adapts an untyped upstream into a flow of conversation PagingData. Collecting it subscribes to
 * upstream with a ConversationRepositoryPagingCollector that converts each emitted page stream.
 */
package me.quanebex.rikkahub.core.data.repository

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConversationRepositoryPagingFlow(private val upstream: Flow<Any?>, private val repository: me.quanebex.rikkahub.core.data.repository.ConversationRepository) :
    kotlinx.coroutines.flow.Flow<PagingData<me.quanebex.rikkahub.core.data.model.Conversation>> {
    /**
     * The same repository instance serves every collection of this flow.
     */
    override suspend fun collect(collector: FlowCollector<PagingData<me.quanebex.rikkahub.core.data.model.Conversation>>) {
        upstream.collect(ConversationRepositoryPagingCollector(collector, repository))
    }
}
