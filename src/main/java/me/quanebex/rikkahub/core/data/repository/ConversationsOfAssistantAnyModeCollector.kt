/*
 * Decorates a downstream collector so that every list it receives is resolved through
 * fetchFullConversations, and only the resolved list moves on.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation

class ConversationsOfAssistantAnyModeCollector(
    private val downstream: FlowCollector<List<Conversation>>,
    private val repository: ConversationRepository
) : FlowCollector<List<Conversation>> {
    override suspend fun emit(value: List<Conversation>) {
        // load the full conversations for the emitted list
        val fullConversations = repository.fetchFullConversations(value)
        // An empty upstream list still goes to the fetch, and whatever the fetch returns is
        // forwarded.
        downstream.emit(fullConversations)
    }
}
