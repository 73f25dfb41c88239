/*
 * Writes a pending export to the chosen URI and then shows a success or failure toast. Raw bytes
 * take precedence over text content.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.ui.AppToasterState

private suspend fun writeAssistantExport(
    context: Context,
    uri: Uri,
    toaster: AppToasterState,
    pendingExportBytes: MutableState<ByteArray?>,
    pendingExportContent: MutableState<String>,
) {
    try {
        context.contentResolver.openOutputStream(uri)?.use { outputStream ->
            if (pendingExportBytes.value != null) {
                outputStream.write(pendingExportBytes.value!!)
            } else if (pendingExportContent.value.isNotEmpty()) {
                outputStream.write(pendingExportContent.value.toByteArray(Charsets.UTF_8))
            }
        }
        toaster.show(context.getString(R.string.export_success))
    } catch (e: Exception) {
        e.printStackTrace()
        toaster.show(context.getString(R.string.assistant_detail_export_failed, e.message ?: ""))
    }
    // Sits outside the try so both pending slots are empty after every attempt, whether it
    // succeeded or failed.
    pendingExportContent.value = ""
    pendingExportBytes.value = null
}
