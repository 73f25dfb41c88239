/*
 * Forwards a pagination manager's state flow into the calling collector.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import me.quanebex.rikkahub.core.data.repository.ConversationRepository

/**
 * With no manager, a single null is emitted and the call returns at once.
 */
internal suspend fun FlowCollector<ConversationRepository.ChatPaginationState?>.collectPaginationState(
    manager: ConversationRepository.MessagePaginationManager?,
) = emitAll(manager?.state ?: flowOf(value = null))
