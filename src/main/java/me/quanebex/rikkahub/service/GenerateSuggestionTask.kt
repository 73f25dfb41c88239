/*
 * Holds a conversation id and its final state, and on invocation forwards both to
 * ChatService.generateSuggestion.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

import me.quanebex.rikkahub.core.data.model.Conversation

class GenerateSuggestionTask(
    private val service: ChatService,
    private val conversationId: Uuid,
    private val finalConv: Conversation
) {

    suspend operator fun invoke() {
        service.generateSuggestion(conversationId, finalConv)
    }
}
