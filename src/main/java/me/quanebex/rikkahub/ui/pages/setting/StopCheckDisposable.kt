/*
 * Tears down a ringtone preview when its Compose effect is disposed: the pending stop check is
 * cancelled, then the player is released.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.media.MediaPlayer
import android.os.Handler

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class StopCheckDisposable(
    private val stopCheckHandler: Handler,
    private val stopCheckRunnable: StopCheckRunnable,
    private val scope: DisposableEffectScope,
    private val mediaPlayer: MediaPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        // This runs before release so a queued check never queries a released player.
        stopCheckHandler.removeCallbacks(stopCheckRunnable)
        runCatching { mediaPlayer.release() }
    }
}
