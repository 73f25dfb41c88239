/*
 * Builds an Evolia bundle from the assistant's current value, including memories and lorebooks as
 * the caller chooses. It stores the bytes in caller-owned pending state, then opens the export
 * launcher with a suggested file name. The bytes are set before launching so they are already
 * present when a target file is picked.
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
 * Builds the Evolia bundle for the current assistant, keeps the bytes pending and
 * asks the launcher for a target file.
 */
internal fun CoroutineScope.exportEvoliaBundle(
    context: Context,
    includeMemories: Boolean,
    includeLorebooks: Boolean,
    exportLauncher: ManagedActivityResultLauncher<String, Uri>,
    toaster: AppToasterState,
    isExporting: MutableState<Boolean>,
    assistant: State<Assistant>,
    pendingExportBytes: MutableState<ByteArray?>,
): Job = launch {
    // Raised before any work so the UI can show the running export; the finally block always
    // lowers it, even after a failure.
    isExporting.value = true
    try {
        val bytes = AssistantExportImport.exportToEvoliaBundle(
            assistant = assistant.value,
            context = context,
            includeMemories = includeMemories,
            includeLorebooks = includeLorebooks,
        )
        pendingExportBytes.value = bytes
        val suggestedFileName = AssistantExportImport.getSuggestedFileName(assistant.value, "evolia")
        // This only opens the file picker. The flag drops right afterwards, before any file has
        // been written.
        exportLauncher.launch(suggestedFileName)
    } catch (e: Exception) {
        e.printStackTrace()
        toaster.show(
            message = context.getString(R.string.assistant_detail_export_failed, e.message ?: ""),
        )
    } finally {
        isExporting.value = false
    }
}
