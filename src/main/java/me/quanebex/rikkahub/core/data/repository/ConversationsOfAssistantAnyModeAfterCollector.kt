/*
 * Resolves each emitted conversation list through fetchFullConversations with a fixed
 * loadAllMessages flag and forwards the result; ConversationsOfAssistantAnyModeAfterFlow creates
 * one per collect.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation

class ConversationsOfAssistantAnyModeAfterCollector(
    private val downstream: FlowCollector<List<Conversation>>,
    private val repository: ConversationRepository,
    private val loadAllMessages: Boolean
) : FlowCollector<List<Conversation>> {
    override suspend fun emit(value: List<Conversation>) {
        // load the full conversations for the emitted list
        val fullConversations = repository.fetchFullConversations(
            conversations = value,
            loadAllMessages = loadAllMessages
        )
        downstream.emit(fullConversations)
    }
}
