/*
 * Polls a playing MediaPlayer every 100 ms and pauses it once playback reaches the selected
 * range's end. A paused or stopped player ends the polling loop.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.media.MediaPlayer
import android.os.Handler

import androidx.compose.runtime.MutableState

import kotlin.ranges.ClosedFloatingPointRange

internal class StopCheckRunnable(
    private val mediaPlayer: MediaPlayer,
    private val stopCheckHandler: Handler,
    private val rangeState: MutableState<ClosedFloatingPointRange<Float>>,
) : Runnable {
    override fun run() {
        if (!mediaPlayer.isPlaying) return
        // The float end is truncated to whole milliseconds. For example, an end of 4500.7 pauses
        // the player at position 4500 or later.
        if (mediaPlayer.currentPosition >= rangeState.value.endInclusive.toLong()) {
            runCatching { mediaPlayer.pause() }
        } else {
            stopCheckHandler.postDelayed(this, 100)
        }
    }
}
