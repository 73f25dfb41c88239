/*
 * Counts a conversation's new messages relative to an anchor time by passing the conversation id,
 * as a string, to the view model's conversation repository.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.model.Conversation

class ConsolidationIncrement {
    suspend fun consolidationIncrement(vm: AssistantDetailVM, conv: Conversation, anchorTime: Long): Int {
        return vm.conversationRepository.countNewMessages(
            conv.id.toString(),
            anchorTime,
        )
    }
}
