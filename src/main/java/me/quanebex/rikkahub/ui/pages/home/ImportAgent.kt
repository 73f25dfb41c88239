/*
 * Imports an assistant from a configurable import result, finalizing its exportV1 payload with the
 * context and the m and l flags when present and otherwise taking the bundled assistant. Missing
 * models are cleared before it is added through AssistantVM, and a toast confirms the import.
 */
package me.quanebex.rikkahub.ui.pages.home

import android.content.Context
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM
import me.quanebex.rikkahub.utils.AssistantExportImport

internal suspend fun importAgent(
    res: AssistantExportImport.ImportResult.Configurable,
    context: Context,
    m: Boolean,
    l: Boolean,
    assistantVm: AssistantVM,
    toaster: AppToasterState,
    msgImported: String,
    isImporting: MutableState<Boolean>,
) {
    isImporting.value = true
    try {
        val toImport =
            res.exportV1?.let { exportV1 ->
                AssistantExportImport.finalizeEvoliaImport(
                    exportV1,
                    context,
                    m,
                    l,
                )
            } ?: res.assistant
        assistantVm.addAssistant(AssistantExportImport.clearMissingModels(toImport))
        toaster.show(msgImported)
    } finally {
        // Runs in finally so the importing flag resets even if finalizing or adding throws; the
        // exception still reaches the caller, and no toast is shown.
        isImporting.value = false
    }
}
