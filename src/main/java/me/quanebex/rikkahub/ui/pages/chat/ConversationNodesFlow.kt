/*
 * Turns a flow of conversations into a flow of id and message-node-list pairs, mapping each value
 * during collection through ConversationNodesMapCollector.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode

class ConversationNodesFlow(private val upstream: Flow<Conversation>) : Flow<Pair<Uuid, List<MessageNode>>> {
    override suspend fun collect(collector: FlowCollector<Pair<Uuid, List<MessageNode>>>) {
        upstream.collect(ConversationNodesMapCollector(collector))
    }
}
