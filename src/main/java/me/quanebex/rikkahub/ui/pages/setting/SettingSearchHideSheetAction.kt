/*
 * Suspend action that hides the bottom sheet, then clears the edited service.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import me.quanebex.search.SearchServiceOptions

internal class SettingSearchHideSheetAction(
    private val bottomSheetState: SheetState,
    private val editingService: MutableState<SearchServiceOptions?>
) {
    suspend operator fun invoke() {
        bottomSheetState.hide()
        // Cleared only after hide() returns, not before.
        editingService.value = null
    }
}
