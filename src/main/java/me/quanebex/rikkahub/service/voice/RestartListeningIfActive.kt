package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.delay
import me.quanebex.rikkahub.ui.components.chat.CallStatus

/**
 * After a brief delay, restart listening if the manager is still active and we're
 * in the LISTENING call state.
 */
internal suspend fun VoiceCallManager.restartListeningIfActive() {
    delay(500)
    // Status is re-read after the delay because the call may have ended or changed state
    // meanwhile.
    if (_isActive.value && _callStatus.value == CallStatus.LISTENING) {
        startListening()
    }
}
