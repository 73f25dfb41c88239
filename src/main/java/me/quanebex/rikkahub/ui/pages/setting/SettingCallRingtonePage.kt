/*
 * Imports a picked audio file as a call ringtone and sends long sources to a trimming step.
 * pickRingtone reads the source duration off the main thread. It then either publishes a
 * RingtoneTrimRequest or runs the direct import and passes the outcome to applyImportResult.
 * TrimRingtoneListener links a Media3 Transformer export to a suspended caller by resuming its
 * continuation with the trimmed file or null.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.service.notification.NotificationSoundManager
import java.io.File
import kotlin.coroutines.resume

private suspend fun pickRingtone(
    uri: Uri,
    context: Context,
    trimRequest: MutableState<RingtoneTrimRequest?>,
    scope: CoroutineScope,
    errorTooLarge: String,
    errorTooLong: String,
    errorInvalid: String,
    vm: SettingVM,
    soundManager: NotificationSoundManager,
    importSuccessMsg: String,
    settings: State<Settings>
) {
    // A null duration, when it cannot be read, skips trimming and takes the direct import path, as
    // does exactly 60000 ms.
    val durationMs = withContext(Dispatchers.IO) { queryDurationMs(context, uri) }
    // Sources longer than 60 seconds are handed to the trim flow instead of being imported directly
    if (durationMs != null && durationMs > 60000L) {
        trimRequest.value = RingtoneTrimRequest(uri, durationMs)
    } else {
        val result = withContext(Dispatchers.IO) { result(context, uri) }
        applyImportResult(scope, errorTooLarge, errorTooLong, errorInvalid, context, vm, soundManager, importSuccessMsg, settings, result)
    }
}

/**
 * outputFile must be the file the Transformer writes to, since onCompleted hands it back
 * unchanged.
 */
private class TrimRingtoneListener(private val outputFile: File, private val context: Context, private val requestedDurationMs: Long, private val cont: CancellableContinuation<File?>) : Transformer.Listener {
    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
        // Size and duration are read only for logging; File.length gives 0 for a missing file.
        val outputSizeBytes = outputFile.length()
        val outputDurationMs = queryDurationMs(context, Uri.fromFile(outputFile))
        Log.i(
            "CallRingtone",
            "trimRingtone onCompleted: output=${outputFile.absolutePath}, size=$outputSizeBytes, metadataDurationMs=$outputDurationMs, requestedDurationMs=$requestedDurationMs"
        )
        // The isActive check stops a cancelled or already resumed continuation from being resumed
        // again.
        if (cont.isActive) cont.resume(outputFile)
    }

    override fun onError(composition: Composition, exportResult: ExportResult, exception: ExportException) {
        Log.e("CallRingtone", "trimRingtone onError", exception)
        // Export failure reaches the caller as null rather than as an exception.
        if (cont.isActive) cont.resume(null)
    }
}
