/*
 * Hides the model selector sheet, then clears the flag that keeps it shown.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideModelSelectorSheet(
    bottomSheetState: SheetState,
    modelListPopup: MutableState<Boolean>
) {
    bottomSheetState.hide()
    // Set only after hide() has finished animating.
    modelListPopup.value = false
}
