/*
 * Wraps a downstream collector so each emitted conversation list passes through the repository's
 * fetchFullConversations before being forwarded.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation

class AllConversationsCollector(
    private val downstream: FlowCollector<List<Conversation>>,
    private val repository: ConversationRepository
) : FlowCollector<List<Conversation>> {
    override suspend fun emit(value: List<Conversation>) {
        // load the full conversations for the emitted list
        val fullConversations = repository.fetchFullConversations(value)
        // Runs only after the fetch returns, so if the fetch throws, the exception reaches the
        // upstream emitter and nothing is sent.
        downstream.emit(fullConversations)
    }
}
