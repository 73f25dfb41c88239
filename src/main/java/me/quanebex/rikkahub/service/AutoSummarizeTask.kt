/*
 * Captures a conversation id, its final state and the settings so that
 * ChatService.checkAndAutoSummarize can run later from a coroutine.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.data.datastore.Settings

class AutoSummarizeTask(
    private val service: ChatService,
    private val conversationId: Uuid,
    private val finalConv: Conversation,
    private val settings: Settings
) {

    suspend operator fun invoke() {
        service.checkAndAutoSummarize(conversationId, finalConv, settings)
    }
}
