/*
 * Filters the ASR results of one turn and routes them: partial results update the live listening
 * text, and accepted final results become a user message. emit first compares the manager's
 * current session and turn IDs with the snapshot taken at construction, so a collector that
 * outlives its turn does nothing. A final result must pass an ignore-period check and a
 * greeting-echo check. Only then does the status switch to THINKING, the message get sent, the
 * listening job get cancelled and interruption detection get armed.
 */
package me.quanebex.rikkahub.service.voice

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector

import me.quanebex.asr.model.ASRResult
import me.quanebex.rikkahub.ui.components.chat.CallStatus

import kotlin.text.Regex
import kotlin.uuid.Uuid

/**
 * Collects ASR results for the current turn: partials update `_listeningText`,
 * a final result is sent as a user message.
 */
internal class AsrResultCollector(
    private val manager: VoiceCallManager,
    private val snapshotSessionId: String?,
    private val snapshotTurnId: String?,
    private val convId: Uuid,
) : FlowCollector<ASRResult> {

    override suspend fun emit(value: ASRResult) {
        // Drop results that belong to a previous session or turn
        if (manager.identity.callSessionId != snapshotSessionId || manager.identity.turnId != snapshotTurnId) {
            Log.d(TAG, "ASR result stale: turn changed, drop '${value.text}'")
            return
        }
        // A final result with blank text is ignored entirely: the status does not change, no
        // message is sent and the listening job is not cancelled.
        if (value.isFinal) {
            if (value.text.isNotBlank()) {
                // Drop final results during the ignore period
                if (System.currentTimeMillis() < manager.asrIgnoreUntil) {
                    Log.w(TAG, "ASR final dropped (ignore period): '${value.text}'")
                    return
                }
                // Reject results that look like an echo of the greeting
                val greeting = manager.lastGreetingText
                if (greeting != null) {
                    val cleanResult = value.text.trim()
                    // Normalize: strip punctuation/whitespace for comparison
                    val normGreeting = greeting.replace(Regex("[？?！!,.，。 ]"), "")
                    val normResult = cleanResult.replace(Regex("[？?！!,.，。 ]"), "")
                    // If ASR result is short and matches/overlaps greeting, drop it
                    if (normResult.length <= normGreeting.length + 2 &&
                        (normGreeting.contains(normResult) || normResult.contains(normGreeting))) {
                        Log.w(TAG, "ASR final dropped (matches greeting echo): '$cleanResult' vs greeting='$greeting'")
                        return
                    }
                }
                Log.i(TAG, "ASR final turn=$snapshotTurnId: ${value.text}")
                manager._listeningText.value = null
                manager._callStatus.value = CallStatus.THINKING
                // Capture the listening job before sending, cancel it afterwards
                val listeningJob = manager.asrJob
                manager.sendUserMessage(value.text, convId, true)
                listeningJob?.cancel()
                // Arm interruption detection so the user can barge in during the reply
                val generationId = manager.identity.generationId
                manager.startInterruptionDetection(convId, generationId, true)
            }
        } else {
            // Partial result - update real-time display
            if (value.text.isNotBlank() && manager._callStatus.value == CallStatus.LISTENING) {
                manager._listeningText.value = value.text.trim()
            }
        }
    }

    private companion object {
        const val TAG = "VoiceCallManager"
    }
}
