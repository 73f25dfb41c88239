/*
 * Fills the swipe container with the mode card for one row, connecting the edit action and the
 * drag-handle actions slot.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Shape
import me.quanebex.rikkahub.core.data.model.Mode
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class SwipeItemContent(
    private val mode: Mode,
    private val index: Int,
    private val editingMode: MutableState<Mode?>,
    private val scope: ReorderableCollectionItemScope,
    private val haptics: PremiumHaptics,
) {
    @Composable
    operator fun invoke(shape: Shape) {
        // Remembered per mode, so the edit callback is rebuilt when this row shows a different
        // mode.
        val onEditMode = remember(mode) { EditModeClick(editingMode, mode) }

        ModeCard(
            mode = mode,
            index = index + 1,
            onEditMode = onEditMode,
            actions = {
                ModeCardActions(scope, haptics)()
            },
        )
    }
}
