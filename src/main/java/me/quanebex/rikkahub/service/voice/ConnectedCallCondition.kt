/*
 * A combining function that is true only when the call is active, the phase is CONNECTED and voice
 * is ready.
 */
package me.quanebex.rikkahub.service.voice

private class ConnectedCallCondition : Function3<Boolean, VoiceCallManager.CallPhase, Boolean, Boolean> {
    override fun invoke(active: Boolean, phase: VoiceCallManager.CallPhase, voiceReady: Boolean): Boolean =
        active && phase == VoiceCallManager.CallPhase.CONNECTED && voiceReady
}
