/*
 * Relays the chat service's conversation flow for one id into the collector, suspending until that
 * source flow completes.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import me.quanebex.rikkahub.core.data.model.Conversation

internal suspend fun FlowCollector<Conversation?>.collectConversation(
    vm: ChatVM,
    conversationId: Uuid,
) = emitAll(vm.chatService.getConversationFlow(conversationId))
