/*
 * Implements RadioPlaybackHook with empty bodies, so audio-replaced, removed and title-changed
 * notices are accepted and ignored by one shared object.
 */
package me.quanebex.rikkahub.data.radio

import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity

object NoOpRadioPlaybackHook : RadioPlaybackHook {
    override fun onEpisodeAudioReplaced(episodeId: String, newAsset: RadioAudioAssetEntity?) {}
    override fun onEpisodeRemoved(episodeId: String) {}
    override fun onEpisodeTitleChanged(episodeId: String, title: String) {}
}
