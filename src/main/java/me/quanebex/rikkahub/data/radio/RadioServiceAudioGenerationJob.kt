/*
 * Holds an episode id and optional assistant provider and voice settings from construction. Each
 * generate() call then invokes RadioService.generateEpisodeAudio with those same values and
 * returns its outcome.
 */
package me.quanebex.rikkahub.data.radio

import kotlin.uuid.Uuid

/**
 * Runs audio generation for one episode, leaving the remaining
 * generateEpisodeAudio parameters at their defaults.
 */
internal class RadioServiceAudioGenerationJob(
    private val service: RadioService,
    private val episodeId: String,
    private val assistantProviderId: Uuid?,
    private val assistantVoiceSettingJson: String?,
) {
    suspend fun generate(): RadioService.GenerateAudioOutcome =
        service.generateEpisodeAudio(
            episodeId = episodeId,
            assistantProviderId = assistantProviderId,
            assistantVoiceSettingJson = assistantVoiceSettingJson,
        )
}
