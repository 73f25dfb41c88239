/*
 * Hides the sheet, suspending until hide() returns, and only then calls the dismiss callback; must
 * run in a coroutine.
 */
package me.quanebex.rikkahub.ui.components.message

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
private suspend fun hideSheetThenDismiss(sheetState: SheetState, onDismissRequest: () -> Unit) {
    sheetState.hide()
    onDismissRequest()
}
