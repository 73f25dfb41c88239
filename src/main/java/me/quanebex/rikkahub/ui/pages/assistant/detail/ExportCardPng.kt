/*
 * Builds a character card PNG for the current assistant as bytes, keeps them in
 * pendingExportBytes, and then opens a save dialog with a suggested file name. The isExporting
 * flag is set while this runs, and any failure shows a toast.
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

internal suspend fun exportCardPng(
    context: Context,
    pngExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    toaster: AppToasterState,
    isExporting: MutableState<Boolean>,
    assistant: State<Assistant>,
    pendingExportBytes: MutableState<ByteArray?>,
) {
    // The flag is raised before the build starts, and the finally block clears it on every path,
    // including failures.
    isExporting.value = true
    try {
        val pngData = AssistantExportImport.exportToCharacterCardPng(assistant.value, context)
        // A null result means the PNG could not be built, so it gets its own failure message
        // instead of the generic one with an exception text.
        if (pngData != null) {
            // The launcher takes only a suggested file name, so the bytes are held in this state
            // rather than passed to launch.
            pendingExportBytes.value = pngData
            val suggestedFileName = AssistantExportImport.getSuggestedFileName(assistant.value, "card_v2_png")
            pngExportLauncher.launch(suggestedFileName)
        } else {
            toaster.show(
                context.getString(R.string.assistant_detail_export_failed_png)
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        toaster.show(
            context.getString(R.string.assistant_detail_export_failed, e.message ?: "")
        )
    } finally {
        isExporting.value = false
    }
}
