/*
 * Follows the same flow as the configurable Evolia export, but memories and lorebooks are always
 * left out. The bundle bytes go into pendingExportBytes, then the launcher is asked for a target
 * file named from the assistant.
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
 * Exports the Evolia bundle without memories and lorebooks.
 */
internal fun CoroutineScope.exportEvoliaBundleDefault(
    context: Context,
    exportLauncher: ManagedActivityResultLauncher<String, Uri>,
    toaster: AppToasterState,
    isExporting: MutableState<Boolean>,
    assistant: State<Assistant>,
    pendingExportBytes: MutableState<ByteArray?>,
): Job = launch {
    isExporting.value = true
    try {
        val bytes = AssistantExportImport.exportToEvoliaBundle(
            assistant = assistant.value,
            context = context,
            includeMemories = false,
            includeLorebooks = false,
        )
        // Set before the launcher call so the pending bytes are already in place when a file is
        // picked.
        pendingExportBytes.value = bytes
        val suggestedFileName = AssistantExportImport.getSuggestedFileName(assistant.value, "evolia")
        exportLauncher.launch(suggestedFileName)
    } catch (e: Exception) {
        e.printStackTrace()
        // A failure at any step shows a toast; if the exception has no message, an empty string is
        // used in the text.
        toaster.show(
            message = context.getString(R.string.assistant_detail_export_failed, e.message ?: ""),
        )
    } finally {
        isExporting.value = false
    }
}
