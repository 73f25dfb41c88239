/*
 * Listens for ids of assistants whose conversations were cleared, and reloads paging only when the
 * open conversation belongs to that assistant.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.coroutines.flow.FlowCollector

internal class ConversationClearedCollector(
    private val vm: ChatVM,
) : FlowCollector<kotlin.uuid.Uuid> {
    override suspend fun emit(value: kotlin.uuid.Uuid) {
        // Ids of other assistants are ignored, and their pagination stays as it is.
        if (vm.conversation.value.assistantId == value) {
            android.util.Log.i("ChatVM", "Conversations cleared for assistant $value, reloading pagination")
            vm.initPaginationManager(value)
        }
    }
}
