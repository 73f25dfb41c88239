/*
 * Builds an assistant export bundle in memory, with memories and lorebooks included as asked, and
 * hands a suggested file name to a save-file launcher. The bytes are parked in shared state before
 * the launcher starts, so a later write step can pick them up once a destination is chosen. Any
 * failure is reported by toast.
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

private suspend fun exportAssistantBundle(
    context: Context,
    includeMemories: Boolean,
    includeLorebooks: Boolean,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    toaster: AppToasterState,
    isExporting: MutableState<Boolean>,
    assistant: State<Assistant>,
    pendingExportBytes: MutableState<ByteArray?>,
) {
    // Raised before the bundle is built and lowered in the finally block.
    isExporting.value = true
    try {
        val bytes = AssistantExportImport.exportToEvoliaBundle(
            assistant = assistant.value,
            context = context,
            includeMemories = includeMemories,
            includeLorebooks = includeLorebooks
        )
        // Stored before launching so the bytes are already in place when a destination is chosen.
        pendingExportBytes.value = bytes
        val filename = AssistantExportImport.getSuggestedFileName(assistant.value, "evolia")
        exportLauncher.launch(filename)
    } catch (e: Exception) {
        e.printStackTrace()
        toaster.show(context.getString(R.string.assistant_detail_export_failed, e.message ?: ""))
    } finally {
        // Runs on success, failure and cancellation alike, so the exporting flag is always
        // lowered.
        isExporting.value = false
    }
}
