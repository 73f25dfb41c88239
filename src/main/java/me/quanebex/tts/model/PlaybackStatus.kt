/*
 * Tracks where reading aloud stands, as one status held in a state value.
 */
package me.quanebex.tts.model

/** 朗读的进度：合成中为 Buffering，出声时为 Playing。 */
enum class PlaybackStatus {
    Idle,
    Buffering,
    Playing,
}

data class PlaybackState(
    val status: PlaybackStatus = PlaybackStatus.Idle,
)
