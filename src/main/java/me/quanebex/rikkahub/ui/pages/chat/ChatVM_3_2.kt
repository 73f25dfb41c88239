/*
 * Forwards each pair of conversation id and node list to the view model's pagination manager;
 * while that manager is null, pairs are dropped.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.MessageNode

internal class ChatVM_3_2(private val vm: ChatVM) : FlowCollector<Pair<Uuid, List<MessageNode>>> {
    override suspend fun emit(value: Pair<Uuid, List<MessageNode>>) {
        val (conversationId, nodes) = value
        vm.paginationManager?.syncConversationNodes(conversationId, nodes)
    }
}
