/*
 * Writes the pending byte array to the chosen URI, shows a success or failure toast, then clears
 * the pending bytes.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.ui.AppToasterState

private suspend fun writePngExport(
    context: Context,
    uri: Uri,
    toaster: AppToasterState,
    pendingExportBytes: MutableState<ByteArray?>,
) {
    try {
        context.contentResolver.openOutputStream(uri)?.use { outputStream ->
            outputStream.write(pendingExportBytes.value!!)
        }
        toaster.show(context.getString(R.string.export_success))
    } catch (e: Exception) {
        e.printStackTrace()
        toaster.show(context.getString(R.string.assistant_detail_export_failed, e.message ?: ""))
    }
    pendingExportBytes.value = null
}
