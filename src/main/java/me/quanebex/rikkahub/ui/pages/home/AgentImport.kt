/*
 * Imports an agent from a content Uri and routes the parsed result. A complete assistant is added
 * through AssistantVM and confirmed by a toast. A configurable result is held in
 * pendingImportResult for a later step. Error results and thrown exceptions both become toasts.
 */
package me.quanebex.rikkahub.ui.pages.home

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM
import me.quanebex.rikkahub.utils.AssistantExportImport

suspend fun importAgent(
    uri: Uri,
    context: Context,
    assistantVm: AssistantVM,
    toaster: AppToasterState,
    msgImported: String,
    msgImportFailed: String,
    msgImportError: String,
    pendingImportResult: MutableState<AssistantExportImport.ImportResult.Configurable?>,
) {
    try {
        when (val result = AssistantExportImport.parseImport(uri, context)) {
            is AssistantExportImport.ImportResult.Success -> {
                assistantVm.addAssistant(result.assistant)
                toaster.show(msgImported)
            }
            is AssistantExportImport.ImportResult.Configurable -> {
                // Nothing is added here; the result waits in this state for whatever reads it.
                pendingImportResult.value = result
            }
            is AssistantExportImport.ImportResult.Error -> {
                toaster.show(msgImportFailed.format(result.message))
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Thrown failures are caught here, separately from the Error result above; an exception
        // with no message formats an empty string into msgImportError.
        toaster.show(msgImportError.format(e.localizedMessage ?: ""))
    }
}
