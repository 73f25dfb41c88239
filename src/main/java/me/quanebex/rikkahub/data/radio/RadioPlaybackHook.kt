package me.quanebex.rikkahub.data.radio

import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity

/**
 * Callbacks for changes to episodes that affect playback metadata.
 */
interface RadioPlaybackHook {
    fun onEpisodeRemoved(episodeId: String)
    fun onEpisodeAudioReplaced(episodeId: String, newAsset: RadioAudioAssetEntity?)
    fun onEpisodeTitleChanged(episodeId: String, title: String)
}
