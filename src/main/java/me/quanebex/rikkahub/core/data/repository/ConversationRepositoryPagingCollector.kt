/*
 * Converts each emitted PagingData of conversation summaries into PagingData of full conversations
 * by mapping every item through the repository, then forwards it downstream.
 */
package me.quanebex.rikkahub.core.data.repository

import androidx.paging.PagingData
import androidx.paging.map
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.LightConversationEntity

class ConversationRepositoryPagingCollector<T>(private val collector: FlowCollector<PagingData<me.quanebex.rikkahub.core.data.model.Conversation>>, private val repository: me.quanebex.rikkahub.core.data.repository.ConversationRepository) :
    kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // PagingData.map defers the transform, so the repository converts each summary only when
        // its page loads.
        val mapped = (value as androidx.paging.PagingData<LightConversationEntity>).map { summary ->
            repository.conversationSummaryToConversation(summary)
        }
        collector.emit(mapped)
    }
}
