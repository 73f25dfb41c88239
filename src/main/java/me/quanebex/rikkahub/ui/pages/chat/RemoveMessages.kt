/*
 * Deletes UI messages from whichever conversations hold them, then reloads the first page.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.core.data.model.deleteMessages

suspend fun ChatVM.removeMessages(messages: List<UIMessage>) {
    // Messages are grouped by conversation so each conversation is rewritten once; messages found
    // in no conversation are dropped, and repeated ids collapse in the set.
    val targetsByConversationId = buildMap<Uuid, MutableSet<Uuid>> {
        messages.forEach { uiMessage ->
            findConversationIdContainingMessage(uiMessage.id)?.let { conversationId ->
                getOrPut(conversationId) { mutableSetOf() }.add(uiMessage.id)
            }
        }
    }

    // The transform yields null instead of a conversation when none of its ids was actually
    // deleted.
    targetsByConversationId.forEach { (conversationId, messageIds) ->
        chatService.replaceConversationMessages(conversationId) { conversation ->
            deleteMessages(conversation, messageIds)
                .takeIf { it.deletedMessageIds.isNotEmpty() }
        }
    }

    // Reloads the first page even if nothing was deleted, and is skipped when there is no
    // pagination manager.
    paginationManager?.loadInitial()
}
