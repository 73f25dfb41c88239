/*
 * After a 500 ms pause, restarts listening only while the call is active and still LISTENING.
 */
package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.delay
import me.quanebex.rikkahub.ui.components.chat.CallStatus

internal suspend fun VoiceCallManager.restartListeningAfterDelay() {
    delay(500L)
    if (!_isActive.value || _callStatus.value != CallStatus.LISTENING) return
    startListening()
}
