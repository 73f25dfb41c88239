package me.quanebex.rikkahub.service.voice

/**
 * Whether the voice message recorder is taking audio.
 */
enum class VoiceRecorderState {
    Idle,
    Recording,
}
