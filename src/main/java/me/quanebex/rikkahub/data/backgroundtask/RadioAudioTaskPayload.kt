/*
 * Task input where JSON must carry episodeId and contentHash; version, title and follow-up
 * instruction fall back to their defaults.
 */
package me.quanebex.rikkahub.data.backgroundtask

import kotlinx.serialization.Serializable

@Serializable
data class RadioAudioTaskPayload(
    val version: Int = 1,
    val episodeId: String,
    val contentHash: String,
    val episodeTitle: String? = null,
    val followUpInstruction: String? = null,
)
