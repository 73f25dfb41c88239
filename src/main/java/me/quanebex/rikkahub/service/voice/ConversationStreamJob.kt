/*
 * Subscribes to one conversation's flow from the chat service and passes every snapshot to a
 * collector bound to the expected generation id.
 */
package me.quanebex.rikkahub.service.voice

import kotlin.uuid.Uuid

private class ConversationStreamJob(private val voiceCallManager: VoiceCallManager, private val convId: Uuid, private val expectGenId: String?) {
    suspend fun collectConversation() {
        // collect suspends until the flow completes or the calling coroutine is cancelled.
        voiceCallManager.chatService.getConversationFlow(convId)
            .collect(ConversationCollector(voiceCallManager, expectGenId, convId))
    }
}
