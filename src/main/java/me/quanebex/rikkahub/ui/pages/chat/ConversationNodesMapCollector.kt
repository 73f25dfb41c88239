/*
 * Maps each received conversation to a pair of its id and message nodes and suspends until the
 * wrapped collector has handled it.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode

class ConversationNodesMapCollector(private val collector: FlowCollector<Pair<Uuid, List<MessageNode>>>) : FlowCollector<Conversation> {
    override suspend fun emit(value: Conversation) {
        collector.emit(value.id to value.messageNodes)
    }
}
