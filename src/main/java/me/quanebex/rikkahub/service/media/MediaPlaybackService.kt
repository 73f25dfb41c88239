/*
 * Hosts one ExoPlayer inside a MediaSession for music playback. onCreate builds both, onGetSession
 * hands the same session to every controller, and onDestroy releases them. The player handles
 * audio focus and its wake lock itself, and a listener stops voice message playback when music
 * starts. When the app's task is removed, the service stays alive only while items are queued and
 * set to play.
 */
package me.quanebex.rikkahub.service.media

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Background playback service hosting the ExoPlayer + MediaSession.
 */
class MediaPlaybackService : MediaSessionService(), KoinComponent {
    /**
     * This is null before onCreate and after onDestroy, so controllers that connect outside that
     * window get no session.
     */
    private var mediaSession: MediaSession? = null

    // Voice message playback is stopped whenever music starts playing.
    private val voiceMessagePlayer: VoiceMessagePlayer by inject()

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                /* handleAudioFocus = */ true,
            )
            .setHandleAudioBecomingNoisy(true) // pause on headphone unplug
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .build()
        val session = MediaSession.Builder(this, player).apply {
            // Tapping the notification opens the session activity.
            MediaPlaybackController.sessionActivityIntent(this@MediaPlaybackService)?.let { intent ->
                setSessionActivity(
                    PendingIntent.getActivity(
                        this@MediaPlaybackService,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                    ),
                )
            }
        }.build()
        mediaSession = session
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) voiceMessagePlayer.stop()
            }
        })
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    /** Keep playing when the user swipes the app from recents;
     *  only tear down when there is nothing in the player worth keeping. */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = mediaSession?.player
        // Any one of these conditions stops the service. For example, a paused player that still
        // has queued items is stopped.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        mediaSession?.run {
            // The player is released before the session that wraps it. The field is then cleared,
            // so onGetSession returns null afterwards.
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }
}
