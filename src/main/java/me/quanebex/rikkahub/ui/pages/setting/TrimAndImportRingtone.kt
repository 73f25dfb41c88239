/*
 * Trims the chosen ringtone to the selected span and imports the trimmed file as a custom
 * ringtone, reporting the outcome by toast and applyImportResult. The trimming flag wraps the
 * whole run so the UI can show progress. trimRequest is cleared only after a successful trim, so a
 * failed trim leaves the request open for another try.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.service.notification.NotificationSoundManager

@Suppress("LongParameterList")
internal suspend fun trimAndImportRingtone(
    scope: CoroutineScope,
    context: Context,
    request: RingtoneTrimRequest,
    startMs: Long,
    endMs: Long,
    soundManager: NotificationSoundManager,
    vm: SettingVM,
    settings: State<Settings>,
    trimming: MutableState<Boolean>,
    trimRequest: MutableState<RingtoneTrimRequest?>,
    trimFailedMsg: String,
    importSuccessMsg: String,
    errorTooLarge: String,
    errorTooLong: String,
    errorInvalid: String
) {
    trimming.value = true
    // Any preview is stopped first so it does not keep sounding while trimming runs.
    soundManager.stopPreview()
    val trimmed = withContext(Dispatchers.IO) {
        me.quanebex.rikkahub.ui.pages.setting.trimRingtone(context, request.uri, startMs, endMs)
    }
    // A null file means the trim failed, so only a toast is shown and nothing is imported.
    if (trimmed == null) {
        Toast.makeText(context, trimFailedMsg, Toast.LENGTH_LONG).show()
    } else {
        // For example, a start of 2000 and an end of 7500 give a known duration of 5500 ms.
        val trimmedDurationMs = endMs - startMs
        val importResult = withContext(Dispatchers.IO) {
            val trimmedUri = Uri.fromFile(trimmed)
            // 传入已知的裁剪时长
            val result = importCustomRingtone(
                context,
                trimmedUri,
                ext = "m4a",
                knownDurationMs = trimmedDurationMs
            )
            // The temporary trimmed file is removed after the import has run, whatever its result.
            trimmed.delete()
            result
        }
        applyImportResult(
            scope, errorTooLarge, errorTooLong, errorInvalid, context, vm,
            soundManager, importSuccessMsg, settings, importResult
        )
        trimRequest.value = null
    }
    trimming.value = false
}
