/*
 * The function updates the controller's sleep-timer state flow in place, so observers see every
 * tick. It suspends until the countdown ends or the scope is cancelled.
 */
package me.quanebex.rikkahub.service.media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

// Counts the sleep timer down once per second, then pauses playback and marks the timer finished.
internal suspend fun MediaPlaybackController.runSleepTimerCountdown(scope: CoroutineScope, minutes: Int) {
    // With minutes = 2, totalSeconds is 120 and the loop runs 120 one-second ticks, ending at
    // remainingSeconds 0.
    val totalSeconds = minutes * 60
    var elapsed = 0
    while (elapsed < totalSeconds && scope.isActive) {
        delay(1000)
        elapsed++
        _sleepTimer.update { current ->
            current.copy(remainingSeconds = totalSeconds - elapsed)
        }
    }
    if (!scope.isActive) return
    awaitController()?.pause()
    _sleepTimer.update { current ->
        current.copy(minutes = 0, remainingSeconds = 0, triggered = true)
    }
}
