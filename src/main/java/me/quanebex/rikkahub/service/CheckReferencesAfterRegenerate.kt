/*
 * Waits 500 milliseconds, then has ChatService recheck references across every conversation.
 */
package me.quanebex.rikkahub.service

import kotlinx.coroutines.delay

class CheckReferencesAfterRegenerate(
    private val service: ChatService
) {

    suspend operator fun invoke() {
        delay(500)
        service.checkAllConversationsReferences()
    }
}
