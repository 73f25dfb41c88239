/*
 * Clears ringing state when a call ends, but only if the ended call id matches the incoming call
 * now shown, and keeps that call as a missed call record; other ids are ignored.
 */
package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.CallRecordStatus

internal class CallEndedCollector(
    private val manager: VoiceCallManager
) : FlowCollector<String> {
    override suspend fun emit(callId: String) {
        val request = manager._incomingCall.value
        if (request?.callId == callId) {
            manager.stopRingtone()
            manager.cancelIncomingCallNotification()
            manager._incomingCall.value = null
            // The phase resets to IDLE only from INCOMING_RINGING, so a call in any other phase
            // keeps its phase.
            if (manager._callPhase.value == VoiceCallManager.CallPhase.INCOMING_RINGING) {
                manager._callPhase.value = VoiceCallManager.CallPhase.IDLE
            }
            // The tool dismisses a call that rang out unanswered.
            manager.recordUnansweredCall(request, CallRecordStatus.MISSED)
        }
    }
}
