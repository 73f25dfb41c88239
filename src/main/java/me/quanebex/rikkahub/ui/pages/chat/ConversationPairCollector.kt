/*
 * Projects each conversation into its ID and message node list and forwards that pair downstream.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode

/** 把 Conversation 投影为 (id, nodes) 二元组。 */
class ConversationPairCollector(
    private val collector: FlowCollector<Pair<Uuid, List<MessageNode>>>
) : FlowCollector<Conversation> {
    /**
     * Emits exactly one pair per conversation received.
     */
    override suspend fun emit(value: Conversation) {
        collector.emit(value.id to value.messageNodes)
    }
}
