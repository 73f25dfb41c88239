package me.quanebex.rikkahub.ui.pages.chat

import android.util.Log
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emitted conversation id other than the anchor restarts auto-read for that id through
 * chatService.
 */
internal class ChatVM_1_1(private val vm: ChatVM) : FlowCollector<Uuid> {
    override suspend fun emit(value: Uuid) {
        // Auto-read is only restarted when the conversation differs from the anchored one
        if (value == vm.anchorConversationId) return

        Log.i(
            "ChatVM",
            "Switching autoRead to conversation: ${value}"
        )
        vm.customTtsState.startAutoRead(value, vm.chatService)
    }
}
