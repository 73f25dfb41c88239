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
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.transformer.EditedMediaItem
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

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
        val result = withContext(Dispatchers.IO) { importCustomRingtone(context, uri) }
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

/** Custom ringtones live under the app's files, in this folder; the settings keep the path below filesDir. */
private const val RINGTONE_DIR = "ringtones"
private const val RINGTONE_MAX_BYTES = 10L * 1024 * 1024
private const val RINGTONE_MAX_MS = 60_000L

/** The audio's length, read from its metadata; null when it cannot be read. */
internal fun queryDurationMs(context: Context, uri: Uri): Long? = runCatching {
    MediaMetadataRetriever().use { retriever ->
        retriever.setDataSource(context, uri)
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
    }
}.getOrNull()

/**
 * Copies the audio at [uri] into the app's ringtone folder, when it is small enough and at most a
 * minute long ([knownDurationMs] stands in for the metadata, which a fresh trim may lack).
 */
internal fun importCustomRingtone(
    context: Context,
    uri: Uri,
    ext: String = MimeTypeMap.getSingleton()
        .getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "mp3",
    knownDurationMs: Long? = null,
): RingtoneImportResult {
    val durationMs = knownDurationMs ?: queryDurationMs(context, uri)
        ?: return RingtoneImportResult.Failure(RingtoneImportError.INVALID)
    if (durationMs > RINGTONE_MAX_MS) return RingtoneImportResult.Failure(RingtoneImportError.TOO_LONG)
    return try {
        val relativePath = "$RINGTONE_DIR/call_${System.currentTimeMillis()}.$ext"
        val target = File(context.filesDir, relativePath).apply { parentFile?.mkdirs() }
        val input = context.contentResolver.openInputStream(uri)
            ?: return RingtoneImportResult.Failure(RingtoneImportError.INVALID)
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        if (target.length() > RINGTONE_MAX_BYTES) {
            target.delete()
            RingtoneImportResult.Failure(RingtoneImportError.TOO_LARGE)
        } else {
            RingtoneImportResult.Success(relativePath)
        }
    } catch (e: java.io.IOException) {
        Log.e("CallRingtone", "import failed", e)
        RingtoneImportResult.Failure(RingtoneImportError.IO)
    }
}

/** Removes the ringtone a new import replaced, unless it is the new one. */
internal fun deleteOldCustomRingtone(context: Context, oldPath: String?, newPath: String) {
    if (oldPath == null || oldPath == newPath) return
    runCatching { File(context.filesDir, oldPath).delete() }
}

/** Stores a successful import as the call ringtone, or tells why the import failed. */
@Suppress("LongParameterList")
internal fun applyImportResult(
    scope: CoroutineScope,
    errorTooLarge: String,
    errorTooLong: String,
    errorInvalid: String,
    context: Context,
    vm: SettingVM,
    soundManager: NotificationSoundManager,
    importSuccessMsg: String,
    settings: State<Settings>,
    result: RingtoneImportResult,
) {
    scope.launch(Dispatchers.Main) {
        when (result) {
            is RingtoneImportResult.Success -> {
                soundManager.stopPreview()
                deleteOldCustomRingtone(context, settings.value.callRingtoneCustomPath, result.relativePath)
                vm.updateSettings(settings.value.copy(callRingtoneCustomPath = result.relativePath))
                Toast.makeText(context, importSuccessMsg, Toast.LENGTH_SHORT).show()
            }
            is RingtoneImportResult.Failure -> {
                val message = when (result.error) {
                    RingtoneImportError.TOO_LARGE -> errorTooLarge
                    RingtoneImportError.TOO_LONG -> errorTooLong
                    RingtoneImportError.INVALID, RingtoneImportError.IO -> errorInvalid
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }
    }
}

/** Cuts [startMs, endMs] of the audio into an m4a file in the cache; null when the export fails. */
internal suspend fun trimRingtone(context: Context, uri: Uri, startMs: Long, endMs: Long): File? =
    withContext(Dispatchers.Main) {
        val output = File(context.cacheDir, "ringtone_trim_${System.currentTimeMillis()}.m4a")
        suspendCancellableCoroutine { cont ->
            val clip = MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(startMs)
                .setEndPositionMs(endMs)
                .build()
            val item = EditedMediaItem.Builder(
                MediaItem.Builder().setUri(uri).setClippingConfiguration(clip).build()
            ).setRemoveVideo(true).build()
            val transformer = Transformer.Builder(context)
                .addListener(TrimRingtoneListener(output, context, endMs - startMs, cont))
                .build()
            transformer.start(item, output.absolutePath)
            cont.invokeOnCancellation { transformer.cancel() }
        }
    }

/**
 * The ringtone of incoming calls: the system's, or an imported audio file. A file longer than a
 * minute is first cut to a chosen minute in the trim dialog, with a preview of the span.
 */
@Composable
fun SettingCallRingtonePage(vm: SettingVM = koinViewModel()) {
    val context = LocalContext.current
    val settings = vm.settings.collectAsStateWithLifecycle()
    val soundManager = koinInject<NotificationSoundManager>()
    val scope = rememberCoroutineScope()
    val trimRequest = remember { mutableStateOf<RingtoneTrimRequest?>(null) }
    val trimming = remember { mutableStateOf(false) }
    val res = context.resources
    val errorTooLarge = res.getString(R.string.call_ringtone_error_too_large)
    val errorTooLong = res.getString(R.string.call_ringtone_error_too_long)
    val errorInvalid = res.getString(R.string.call_ringtone_error_invalid)
    val importSuccessMsg = res.getString(R.string.call_ringtone_import_success)
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) scope.launch {
            pickRingtone(uri, context, trimRequest, scope, errorTooLarge, errorTooLong, errorInvalid, vm, soundManager, importSuccessMsg, settings)
        }
    }
    DisposableEffect(soundManager) { StopPreviewDisposable(soundManager) }

    val customPath = settings.value.callRingtoneCustomPath
    SettingScaffold(
        title = stringResource(R.string.call_ringtone_page_title),
        navigationIcon = ComposableSingletonsSettingCallRingtonePage_rememberBack,
    ) {
        item(content = ComposableSingletonsSettingCallRingtonePage_callRingtoneHint)
        item {
            SettingsGroup(title = "") {
                SettingGroupItem(
                    title = stringResource(R.string.call_ringtone_system_default),
                    trailing = { if (customPath == null) Icon(Icons.Rounded.Check, null) },
                    onClick = {
                        vm.updateSettings(settings.value.copy(callRingtoneCustomPath = null))
                        soundManager.playRingtonePreview(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
                    },
                )
                SettingGroupItem(
                    title = stringResource(R.string.call_ringtone_custom),
                    description = customPath?.substringAfterLast('/')
                        ?: stringResource(R.string.call_ringtone_custom_desc),
                    trailing = { if (customPath != null) Icon(Icons.Rounded.Check, null) },
                    onClick = {
                        if (customPath != null) soundManager.playRingtonePreview(Uri.fromFile(File(context.filesDir, customPath)))
                        picker.launch("audio/*")
                    },
                )
            }
        }
        item(content = ComposableSingletonsSettingCallRingtonePage_spacerItem)
    }

    trimRequest.value?.let { request ->
        RingtoneTrimDialog(request, trimming.value, onDismiss = { trimRequest.value = null }) { startMs, endMs ->
            scope.launch {
                trimAndImportRingtone(
                    scope, context, request, startMs, endMs, soundManager, vm, settings, trimming, trimRequest,
                    res.getString(R.string.call_ringtone_trim_failed), importSuccessMsg,
                    errorTooLarge, errorTooLong, errorInvalid,
                )
            }
        }
    }
}

/** Picks at most a minute of the audio with a range slider; the preview plays only that span. */
@Composable
private fun RingtoneTrimDialog(request: RingtoneTrimRequest, trimming: Boolean, onDismiss: () -> Unit, onConfirm: (Long, Long) -> Unit) {
    val context = LocalContext.current
    val range = remember(request) {
        mutableStateOf(0f..RINGTONE_MAX_MS.coerceAtMost(request.durationMs).toFloat())
    }
    val player = remember(request) {
        runCatching { MediaPlayer.create(context, request.uri) }.getOrNull()
    }
    val handler = remember { Handler(Looper.getMainLooper()) }
    if (player != null) {
        val runnable = remember(player) { StopCheckRunnable(player, handler, range) }
        DisposableEffect(player) { StopCheckDisposable(handler, runnable, this, player) }
    }
    AlertDialog(
        onDismissRequest = { if (!trimming) onDismiss() },
        title = ComposableSingletonsSettingCallRingtonePage_trimTitleText,
        text = {
            Column {
                Text(stringResource(R.string.call_ringtone_trim_desc))
                RangeSlider(
                    value = range.value,
                    onValueChange = { new ->
                        // The span never exceeds a minute: moving one end drags the other along.
                        range.value = if (new.endInclusive - new.start <= RINGTONE_MAX_MS) new
                        else if (new.start != range.value.start) new.start..(new.start + RINGTONE_MAX_MS)
                        else (new.endInclusive - RINGTONE_MAX_MS)..new.endInclusive
                    },
                    valueRange = 0f..request.durationMs.toFloat(),
                )
                Text("${range.value.start.toLong() / 1000}s – ${range.value.endInclusive.toLong() / 1000}s")
                if (trimming) Text(stringResource(R.string.call_ringtone_trim_processing))
            }
        },
        confirmButton = {
            Row {
                TextButton(
                    enabled = player != null && !trimming,
                    onClick = {
                        player?.seekTo(range.value.start.toInt())
                        player?.start()
                        handler.post(StopCheckRunnable(player!!, handler, range))
                    },
                    content = ComposableSingletonsSettingCallRingtonePage_trimPlayPreviewText,
                )
                TextButton(
                    enabled = !trimming,
                    onClick = { player?.pause(); onConfirm(range.value.start.toLong(), range.value.endInclusive.toLong()) },
                    content = ComposableSingletonsSettingCallRingtonePage_trimConfirmText,
                )
            }
        },
        dismissButton = {
            TextButton(enabled = !trimming, onClick = onDismiss, content = ComposableSingletonsSettingCallRingtonePage_trimCancelText)
        },
    )
}
