/*
 * Waits the given milliseconds, then starts listening pre-roll if needed.
 */
package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.delay

internal suspend fun VoiceCallManager.restartPreRollAfterDelay(needDelayMs: Long) {
    delay(needDelayMs)
    startListeningPreRollIfNeeded()
}
