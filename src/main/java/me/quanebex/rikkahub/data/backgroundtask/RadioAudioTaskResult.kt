/*
 * Serializable radio audio task outcome: duration in milliseconds and an optional voice fallback
 * notice.
 */
package me.quanebex.rikkahub.data.backgroundtask

import kotlinx.serialization.Serializable

@Serializable
data class RadioAudioTaskResult(
    val version: Int = 1,
    val audioId: String,
    val durationMs: Long = 0L,
    val voiceFallbackNotice: String? = null,
)
