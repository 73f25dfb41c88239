/*
 * Serializable progress snapshot of a radio audio task, holding completed against total counts,
 * the sample rate and the current phase, with version defaulting to 1.
 */
package me.quanebex.rikkahub.data.backgroundtask

import kotlinx.serialization.Serializable

@Serializable
data class RadioAudioTaskProgress(
    val version: Int = 1,
    val audioId: String,
    val completed: Int = 0,
    val total: Int = 0,
    val sampleRate: Int = 0,
    val phase: String = PHASE_SYNTHESIZING
) {
    /**
     * The phase field takes one of these strings, and new snapshots start in synthesizing.
     */
    companion object {
        const val PHASE_SYNTHESIZING = "synthesizing"
        const val PHASE_ENCODING = "encoding"
        const val PHASE_MERGING = "merging"
    }
}
