/*
 * Gates hangup-sound playback by a time window and keeps at most one live player; both public
 * methods lock on the object, so a new play and an outside release never interleave.
 */
package me.quanebex.rikkahub.service.voice

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import me.quanebex.rikkahub.R

/**
 * Plays the hangup sound for the voice-call flow.
 *
 * Each play creates a fresh [MediaPlayer] and releases it on completion. Calls made
 * within [MIN_INTERVAL_MS] of the previous one are skipped.
 */
object CallSoundPlayer {
    private const val TAG = "CallSoundPlayer"
    /**
     * Example: calls at 0 ms and 1000 ms play only the first, while a call at 1500 ms plays.
     */
    private const val MIN_INTERVAL_MS = 1500L

    @Volatile
    private var hangupPlayer: MediaPlayer? = null

    @Volatile
    private var lastHangupAt: Long = 0L

    @Synchronized
    fun playHangup(context: Context) {
        val now = System.currentTimeMillis()
        if (now - lastHangupAt < MIN_INTERVAL_MS) {
            Log.i(TAG, "playHangup: skipped (within dedupe window)")
            return
        }
        // The time is stamped before the player is made, so a failed or null create still blocks
        // retries for the window.
        lastHangupAt = now
        try {
            // Frees any earlier sound still playing before the reference is replaced.
            releaseHangup()
            val player = MediaPlayer.create(context, R.raw.call_hangup) ?: return
            player.setOnCompletionListener {
                try {
                    it.release()
                } catch (_: Throwable) {
                }
                // The identity check stops a late completion from clearing the reference to a
                // newer player.
                if (hangupPlayer === it) hangupPlayer = null
            }
            hangupPlayer = player
            player.start()
            Log.i(TAG, "playHangup: playing")
        } catch (t: Throwable) {
            Log.w(TAG, "playHangup failed", t)
        }
    }

    @Synchronized
    fun releaseHangup() {
        try {
            hangupPlayer?.release()
        } catch (_: Throwable) {
        }
        hangupPlayer = null
    }
}
