package me.quanebex.rikkahub.service.voice

/**
 * 语音消息播放状态.
 */
data class VoiceMessagePlayback(
    val key: String,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val speed: Float = 1f,
)
