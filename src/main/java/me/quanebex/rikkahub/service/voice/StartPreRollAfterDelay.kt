package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.delay

/**
 * Wait for [delayMs], then start the listening pre-roll buffer recorder.
 */
internal suspend fun VoiceCallManager.startPreRollAfterDelay(delayMs: Long) {
    delay(delayMs)
    // Cancellation during the delay means the pre-roll never starts.
    startListeningPreRollIfNeeded()
}
