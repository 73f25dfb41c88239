/*
 * Loads the first page of messages, positioned around a target message when one is given.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.core.data.repository.ConversationRepository

internal suspend fun loadTargetPage(targetMessageId: String?, manager: ConversationRepository.MessagePaginationManager) {
    // Null, empty and whitespace-only ids all fall back to the initial page.
    if (!targetMessageId.isNullOrBlank()) {
        manager.loadAroundMessage(targetMessageId)
    } else {
        manager.loadInitial()
    }
}
