/*
 * Waits until the sheet has finished hiding before calling onDismiss.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material3.SheetState

suspend fun hideEntryEditorSheet(
    sheetState: SheetState,
    onDismiss: () -> Unit,
) {
    sheetState.hide()
    onDismiss()
}
