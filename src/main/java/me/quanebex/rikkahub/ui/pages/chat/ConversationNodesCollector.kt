/*
 * Diffs each conversation snapshot against the previous one, which is kept in caller-owned refs,
 * and passes the nodes and removed IDs to the pagination manager.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.jvm.internal.Ref
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.MessageNode

/** 比较前后节点 ID 集合：同一会话内算出被移除的节点，并同步到 paginationManager。 */
internal class ConversationNodesCollector(
    private val previousConversationId: Ref.ObjectRef<Uuid?>,
    private val previousNodeIds: Ref.ObjectRef<Set<Uuid>>,
    private val chatVM: ChatVM,
) : FlowCollector<Pair<Uuid, List<MessageNode>>> {
    override suspend fun emit(value: Pair<Uuid, List<MessageNode>>) {
        val (conversationId, nodes) = value
        val currentNodeIds = nodes.mapTo(LinkedHashSet()) { it.id }
        // Example: previous {A, B, C} and current {A, C} in the same conversation gives {B}; after
        // a conversation switch nothing counts as removed.
        val removedIds = if (conversationId == previousConversationId.element) {
            previousNodeIds.element - currentNodeIds
        } else {
            emptySet()
        }
        // Updated only after the diff, and even without a pagination manager, so the next emission
        // compares against this one.
        previousConversationId.element = conversationId
        previousNodeIds.element = currentNodeIds
        chatVM.paginationManager?.syncConversationNodes(
            conversationId,
            nodes,
            removedIds,
        )
    }
}
