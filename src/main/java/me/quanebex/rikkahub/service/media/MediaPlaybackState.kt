/*
 * The defaults describe an idle, empty player. sourceType is computed again from the current item
 * on each read and is null when no item is loaded.
 */
package me.quanebex.rikkahub.service.media

/** Snapshot of the music player state (see [MediaPlaybackController]). */
data class MediaPlaybackState(
    val isPlaying: Boolean = false,
    val isReady: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val speed: Float = 1f,
    val playMode: PlaybackMode = PlaybackMode.LIST_LOOP,
    val currentItem: PlaybackItem? = null,
    val queue: List<PlaybackItem> = emptyList(),
) {
    val sourceType: PlaybackSourceType? get() = currentItem?.sourceType
}
