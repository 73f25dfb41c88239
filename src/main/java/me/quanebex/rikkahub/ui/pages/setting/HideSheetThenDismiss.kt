/*
 * Awaits the sheet's hide animation, then calls onDismiss once it finishes.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material3.SheetState

internal suspend fun hideSheetThenDismiss(
    sheetState: SheetState,
    onDismiss: () -> Unit,
) {
    sheetState.hide()
    onDismiss()
}
