/*
 * Holds one system ringtone choice: an id, a display title and its sound Uri.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.net.Uri

private data class SystemRingtoneOption(
    val id: String,
    val title: String,
    val uri: Uri,
)
