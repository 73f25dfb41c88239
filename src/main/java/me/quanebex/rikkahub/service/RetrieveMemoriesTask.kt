/*
 * Fetches assistant memories for the current conversation, or returns an empty list when memory is
 * disabled, retrieval is OFF, the conversation is temporary, or the lookup times out.
 */
package me.quanebex.rikkahub.service

import kotlin.jvm.internal.Ref
import kotlin.uuid.Uuid

import kotlinx.coroutines.withTimeoutOrNull

import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.AssistantMemory
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MemoryRetrievalMode
import me.quanebex.rikkahub.data.datastore.Settings

class RetrieveMemoriesTask(
    private val assistant: Assistant,
    private val service: ChatService,
    private val conversationId: Uuid,
    private val settings: Settings,
    private val currentConversation: Ref.ObjectRef<Conversation>
) {

    suspend operator fun invoke(): List<AssistantMemory> {
        // These checks run before any lookup, so in these cases retrieveMemoriesWithin is never
        // called.
        if (!assistant.enableMemory ||
            assistant.memoryRetrievalMode == MemoryRetrievalMode.OFF ||
            service.temporaryConversations.contains(conversationId)
        ) {
            return emptyList()
        }

        // After 4000 ms withTimeoutOrNull gives null, which becomes an empty list, so the caller
        // waits about four seconds at most. The Ref itself is passed, not its element.
        return withTimeoutOrNull(4_000) {
            retrieveMemoriesWithin(
                assistant = assistant,
                settings = settings,
                currentConversation = currentConversation,
                service = service,
                conversationId = conversationId
            )
        } ?: emptyList()
    }
}
