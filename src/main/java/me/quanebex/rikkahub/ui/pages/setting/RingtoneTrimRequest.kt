/*
 * Pairs an audio URI with a duration in milliseconds; visible only in this file.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.net.Uri

internal data class RingtoneTrimRequest(
    val uri: Uri,
    val durationMs: Long
)
