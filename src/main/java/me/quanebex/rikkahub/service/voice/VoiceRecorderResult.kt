package me.quanebex.rikkahub.service.voice

import java.io.File

/**
 * A finished voice message: a 16 kHz mono 16-bit WAV file and how long it plays.
 */
data class VoiceRecorderResult(
    val file: File,
    val durationMs: Long,
)
