/*
 * Adapts a conversation flow into a flow of (ID, nodes) pairs by wrapping each downstream
 * collector in ConversationPairCollector.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode

class ConversationPairFlow(private val delegate: Flow<Conversation>) :
    Flow<Pair<Uuid, List<MessageNode>>> {
    override suspend fun collect(collector: FlowCollector<Pair<Uuid, List<MessageNode>>>) {
        // Each collect call collects the conversation flow anew.
        delegate.collect(ConversationPairCollector(collector))
    }
}
