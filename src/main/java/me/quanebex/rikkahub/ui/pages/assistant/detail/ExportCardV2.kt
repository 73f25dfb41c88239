/*
 * Turns the assistant into a character card V2 string, keeps it in pendingExportContent, and opens
 * a save dialog with a "card_v2" suggested name. Exceptions end in a toast, and isExporting is
 * cleared on every path.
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

internal suspend fun exportCardV2(
    context: Context,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    toaster: AppToasterState,
    isExporting: MutableState<Boolean>,
    assistant: State<Assistant>,
    pendingExportContent: MutableState<String?>,
) {
    isExporting.value = true
    try {
        val cardJson = AssistantExportImport.exportToCharacterCardV2(assistant.value, context)
        // The text is kept here because launch accepts only the file name.
        pendingExportContent.value = cardJson
        val suggestedFileName = AssistantExportImport.getSuggestedFileName(assistant.value, "card_v2")
        exportLauncher.launch(suggestedFileName)
    } catch (e: Exception) {
        e.printStackTrace()
        toaster.show(
            context.getString(R.string.assistant_detail_export_failed, e.message ?: "")
        )
    } finally {
        // Because launch returns before the user picks a file, the flag drops as soon as the
        // dialog is requested.
        isExporting.value = false
    }
}
