/*
 * Immutable record of one playable audio item; subtitle defaults to empty and mimeType to
 * audio/mp4.
 */
package me.quanebex.rikkahub.service.media

import android.net.Uri

data class PlaybackItem(
    val sourceType: PlaybackSourceType,
    val id: String,
    val uri: Uri,
    val title: String,
    val subtitle: String = "",
    val mimeType: String = "audio/mp4"
)
