/*
 * After a 600 ms pause, restarts listening only if the call is still active and still LISTENING;
 * otherwise it returns without doing anything.
 */
package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.delay

import me.quanebex.rikkahub.ui.components.chat.CallStatus

/**
 * Re-enters ASR listening after a short pause if the call is still active and listening.
 */
internal class ListeningRestarter(private val manager: VoiceCallManager) {
    suspend operator fun invoke() {
        delay(600)
        if (manager._isActive.value && manager._callStatus.value == CallStatus.LISTENING) {
            manager.startListening()
        }
    }
}
