/*
 * Fetches the assistant's memories for a conversation. It returns an empty list right away when
 * memory is disabled or the retrieval mode is OFF. Retrieval is capped at 4 seconds, and a timeout
 * also gives an empty list rather than an error.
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

private suspend fun retrievedMemories(assistant: Assistant, settings: Settings, currentConversation: Ref.ObjectRef<Conversation?>, service: ChatService, conversationId: Uuid): List<AssistantMemory> {
        if (!assistant.enableMemory) return emptyList()
        if (assistant.memoryRetrievalMode == MemoryRetrievalMode.OFF) return emptyList()
        // withTimeoutOrNull turns the timeout into null, which the elvis operator maps to
        // emptyList.
        return withTimeoutOrNull(4000L) {
            // The query is the conversation id as text, and the conversation hint is read from the
            // shared ref, so it may be null.
            service.retrieveMemories(
                assistant = assistant,
                settings = settings,
                conversationHint = currentConversation.element,
                query = conversationId.toString(),
            )
        } ?: emptyList()
}
