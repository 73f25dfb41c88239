/*
 * Hides the sheet, then calls onDismiss after hiding finishes.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material3.SheetState

suspend fun hideAssistantLorebookToggleSheet(
    sheetState: SheetState,
    onDismiss: () -> Unit,
) {
    sheetState.hide()
    onDismiss()
}
