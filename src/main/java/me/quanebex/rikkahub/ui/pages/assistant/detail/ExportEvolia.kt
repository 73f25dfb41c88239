/*
 * Builds an Evolia bundle of the assistant as bytes with both boolean options off, keeps it in
 * pendingExportBytes, and opens a save dialog with an "evolia" suggested name. Exceptions become a
 * toast.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.utils.AssistantExportImport

internal suspend fun exportEvolia(
    context: Context,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    toaster: AppToasterState,
    isExporting: MutableState<Boolean>,
    assistant: State<Assistant>,
    pendingExportBytes: MutableState<ByteArray?>,
) {
    isExporting.value = true
    try {
        // Unlike the PNG export, there is no null branch, so the result goes straight into the
        // pending state.
        val evoliaData = AssistantExportImport.exportToEvoliaBundle(assistant.value, context, false, false)
        pendingExportBytes.value = evoliaData
        val suggestedFileName = AssistantExportImport.getSuggestedFileName(assistant.value, "evolia")
        exportLauncher.launch(suggestedFileName)
    } catch (e: Exception) {
        // A null exception message is replaced by an empty string, so the format argument is still
        // filled.
        e.printStackTrace()
        toaster.show(
            context.getString(R.string.assistant_detail_export_failed, e.message ?: "")
        )
    } finally {
        isExporting.value = false
    }
}
