/*
 * Forwards every value of the chat service's AI typing flow for one conversation into the calling
 * collector.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Boolean>.collectAiTyping(vm: ChatVM, conversationId: Uuid) =
    emitAll(vm.chatService.getAiTypingFlow(conversationId))
