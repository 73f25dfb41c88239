/*
 * Intercepts each emitted conversation list and hands the wrapped collector the result of
 * fetchFullConversations for that list instead.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation

class ConversationsOfAssistantCollector(
    private val downstream: FlowCollector<List<Conversation>>,
    private val repository: ConversationRepository
) : FlowCollector<List<Conversation>> {
    override suspend fun emit(value: List<Conversation>) {
        // load the full conversations for the emitted list
        val fullConversations = repository.fetchFullConversations(value)
        // The upstream emit suspends until this call completes, so lists arrive downstream one at
        // a time, in order.
        downstream.emit(fullConversations)
    }
}
