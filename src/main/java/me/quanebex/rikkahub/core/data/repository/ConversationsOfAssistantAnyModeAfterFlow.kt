/*
 * Cold flow that routes the source's conversation lists through
 * ConversationsOfAssistantAnyModeAfterCollector, so collectors receive fetched conversations
 * instead of the raw lists.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation

class ConversationsOfAssistantAnyModeAfterFlow(
    private val source: Flow<List<Conversation>>,
    private val repository: ConversationRepository,
    private val loadAllMessages: Boolean
) : Flow<List<Conversation>> {
    override suspend fun collect(collector: FlowCollector<List<Conversation>>) {
        // The source is only collected when this is called, and each call wraps the caller's own
        // collector in a new instance.
        source.collect(
            ConversationsOfAssistantAnyModeAfterCollector(
                downstream = collector,
                repository = repository,
                loadAllMessages = loadAllMessages
            )
        )
    }
}
