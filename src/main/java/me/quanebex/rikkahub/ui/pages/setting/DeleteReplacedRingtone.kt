/*
 * Removes the previously stored custom call ringtone after a new import, passing the new relative
 * path along with the old one.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context

import androidx.compose.runtime.State

import me.quanebex.rikkahub.data.datastore.Settings

private fun deleteReplacedRingtone(
    context: Context,
    result: RingtoneImportResult.Success,
    settings: State<Settings>
) {
    deleteOldCustomRingtone(
        context,
        settings.value.callRingtoneCustomPath,
        result.relativePath
    )
}
