/*
 * Holds task-type constants and converts between episode ids and radio-audio reference keys.
 */
package me.quanebex.rikkahub.data.backgroundtask

object BackgroundTaskTypes {
    const val RADIO_AUDIO_GENERATION = "radio_audio_generation"

    fun refKeyForRadioAudio(episodeId: String): String = "radio_audio:$episodeId"

    fun episodeIdFromRadioAudioRefKey(refKey: String): String? =
        refKey.removePrefix("radio_audio:").takeIf { it != refKey && it.isNotBlank() }
}
