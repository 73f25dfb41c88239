/*
 * Imports a picked ringtone untrimmed, leaving the extension and duration to importCustomRingtone.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import android.net.Uri

private fun pickedRingtoneImport(context: Context, uri: Uri) = importCustomRingtone(context, uri)
