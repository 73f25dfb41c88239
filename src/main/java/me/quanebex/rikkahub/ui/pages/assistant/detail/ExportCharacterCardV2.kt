/*
 * Converts the assistant's current value to character card V2 text, keeps it in
 * pendingExportContent and opens the export launcher with a file name tagged card_v2. Unlike the
 * Evolia exports, the pending value is a String rather than a byte array.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.utils.AssistantExportImport

/**
 * Converts the current assistant to a character card V2, keeps the text pending and
 * asks the launcher for a target file.
 */
internal fun CoroutineScope.exportCharacterCardV2(
    context: Context,
    exportLauncher: ManagedActivityResultLauncher<String, Uri>,
    toaster: AppToasterState,
    isExporting: MutableState<Boolean>,
    assistant: State<Assistant>,
    pendingExportContent: MutableState<String?>,
): Job = launch {
    isExporting.value = true
    try {
        // Reads the assistant State when the coroutine runs, so the card reflects whatever the
        // assistant holds at that moment.
        val content = AssistantExportImport.exportToCharacterCardV2(assistant.value, context)

        pendingExportContent.value = content
        val suggestedFileName = AssistantExportImport.getSuggestedFileName(assistant.value, "card_v2")
        exportLauncher.launch(suggestedFileName)

    } catch (e: Exception) {
        e.printStackTrace()
        toaster.show(
            message = context.getString(R.string.assistant_detail_export_failed, e.message ?: ""),
        )
    } finally {
        // Runs on success and failure alike, so the exporting flag never stays true after an
        // exception.
        isExporting.value = false
    }
}
