/*
 * Turns each upstream list of conversation summaries into full Conversation objects through the
 * repository and emits that result downstream, one emission for each upstream value.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.LightConversationEntity

class ConversationRepositoryAnyModeAfterCollector<T>(private val collector: FlowCollector<List<me.quanebex.rikkahub.core.data.model.Conversation>>, private val repository: me.quanebex.rikkahub.core.data.repository.ConversationRepository) :
    kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Upstream must emit lists of LightConversationEntity, because the cast checks only the
        // List type and not its elements.
        val summaries = (value as List<LightConversationEntity>)
        val resultValue = repository.fetchFullConversations(summaries)
        collector.emit(resultValue)
    }
}
