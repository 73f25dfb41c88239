/*
 * Asks what to take from an imported assistant file: its memory and its lorebooks (each offered
 * only when the file has it, checked by default), and tells which models it names that this app
 * lacks (those are cleared on import).
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R

/**
 * Shows a checkbox row for memories, and another for lorebooks, only when the matching flag is
 * true, each starting checked. Both choices are reported through onConfirm; cancelling or
 * dismissing calls onDismiss and never onConfirm. A hidden option keeps its initial false, so with
 * hasMemories false and hasLorebooks true, confirming passes (false, true) unless the lorebook box
 * was unchecked. Only the number of missing models is shown, in the error colour, not their names.
 */
@Composable
fun ImportConfigDialog(
    onDismiss: () -> Unit,
    hasMemories: Boolean,
    hasLorebooks: Boolean,
    missingModels: List<String>,
    onConfirm: (importMemories: Boolean, importWorldbooks: Boolean) -> Unit,
) {
    // Seeded once from the flag; plain remember has no key, so a later change of hasMemories while
    // the dialog is open does not reset the choice.
    var importMemories by remember { mutableStateOf(hasMemories) }
    // This choice goes out as onConfirm's second argument, the one named importWorldbooks.
    var importLorebooks by remember { mutableStateOf(hasLorebooks) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ImportConfigDialogSingletons.dialogTitleText,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (hasMemories) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = importMemories, onCheckedChange = { importMemories = it })
                        Text(stringResource(R.string.import_config_memories))
                    }
                }
                if (hasLorebooks) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = importLorebooks, onCheckedChange = { importLorebooks = it })
                        Text(stringResource(R.string.import_config_lorebooks))
                    }
                }
                // The count fills the string's format argument; an empty list shows no line at
                // all.
                if (missingModels.isNotEmpty()) {
                    Text(
                        stringResource(R.string.import_config_missing_models, missingModels.size),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(importMemories, importLorebooks) }, content = ImportConfigDialogSingletons.importLabelButtonContent)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ImportConfigDialogSingletons.cancelButtonContent)
        },
    )
}
