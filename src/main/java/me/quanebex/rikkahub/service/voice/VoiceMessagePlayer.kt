/*
 * Holds at most one MediaPlayer and mirrors it into two StateFlows: currentKey names the owning
 * message, and playback holds the play state, position and duration. playOrToggle either flips the
 * existing player or tears it down with stop and builds a new one. stop also serves as the
 * completion and error path and clears both flows. A coroutine on the app scope republishes every
 * 200 ms for as long as the player it was started for is still current.
 */
package me.quanebex.rikkahub.service.voice

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.AppScope

/**
 * Plays the voice messages of the chats, one at a time. [currentKey] names the message that owns
 * [playback]; tapping it again pauses or resumes, tapping another message starts that one instead.
 * The position is polled while a message plays.
 */
class VoiceMessagePlayer(
    private val context: Context,
    private val appScope: AppScope,
) {
    private val _playback = MutableStateFlow<VoiceMessagePlayback?>(null)
    val playback: StateFlow<VoiceMessagePlayback?> = _playback.asStateFlow()

    private val _currentKey = MutableStateFlow<String?>(null)
    val currentKey: StateFlow<String?> = _currentKey.asStateFlow()

    private var player: MediaPlayer? = null
    private var ticker: Job? = null

    fun playOrToggle(key: String, uri: Uri) {
        val current = player
        // Same key with a live player: toggle rather than restart, then publish so isPlaying
        // updates at once.
        if (current != null && _currentKey.value == key) {
            if (current.isPlaying) current.pause() else current.start()
            publish()
            return
        }
        stop()
        try {
            val mp = MediaPlayer()
            // Assigned before prepare so that the stop() in the catch block releases a player that
            // failed halfway through setup.
            player = mp
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            mp.setDataSource(context, uri)
            // When playback finishes, stop releases the player and clears both flows, so the
            // message shows as stopped.
            mp.setOnCompletionListener { stop() }
            mp.prepare()
            player = mp
            _currentKey.value = key
            mp.start()
            publish()
            ticker = appScope.launch(Dispatchers.Main) {
                // player === mp ends the loop once stop or a newer message has replaced this
                // player.
                while (isActive && player === mp) {
                    publish()
                    delay(200)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "cannot play $uri", e)
            stop()
        }
    }

    fun stop() {
        ticker?.cancel()
        ticker = null
        player?.let {
            // MediaPlayer.stop throws in some states; runCatching lets release run anyway.
            runCatching { it.stop() }
            it.release()
        }
        player = null
        _currentKey.value = null
        _playback.value = null
    }

    private fun publish() {
        val mp = player ?: return
        val key = _currentKey.value ?: return
        // MediaPlayer reports -1 when the duration is unknown, so it is clamped to 0.
        _playback.value = VoiceMessagePlayback(
            key = key,
            isPlaying = mp.isPlaying,
            positionMs = mp.currentPosition.toLong(),
            durationMs = mp.duration.toLong().coerceAtLeast(0L),
        )
    }

    private companion object {
        const val TAG = "VoiceMessagePlayer"
    }
}
