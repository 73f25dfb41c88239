/*
 * Clears ringing state when a call ends, but only if the ended call id matches the incoming call
 * now shown; other ids are ignored.
 */
package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.flow.FlowCollector

internal class CallEndedCollector(
    private val manager: VoiceCallManager
) : FlowCollector<String> {
    override suspend fun emit(callId: String) {
        if (manager._incomingCall.value?.callId == callId) {
            manager.stopRingtone()
            manager.cancelIncomingCallNotification()
            manager._incomingCall.value = null
            // The phase resets to IDLE only from INCOMING_RINGING, so a call in any other phase
            // keeps its phase.
            if (manager._callPhase.value == VoiceCallManager.CallPhase.INCOMING_RINGING) {
                manager._callPhase.value = VoiceCallManager.CallPhase.IDLE
            }
        }
    }
}
