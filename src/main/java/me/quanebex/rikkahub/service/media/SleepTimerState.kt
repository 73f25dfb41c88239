/*
 * Immutable sleep-timer snapshot whose defaults are zero minutes and seconds, with neither flag
 * set.
 */
package me.quanebex.rikkahub.service.media

data class SleepTimerState(
    val minutes: Int = 0,
    val endOfEpisode: Boolean = false,
    val remainingSeconds: Int = 0,
    val triggered: Boolean = false
)
