/*
 * Builds the body of one reorderable row: a PhysicsSwipeToDelete container that hosts the mode
 * card and shrinks to 95% while the row is being dragged. The delete, drag-change and drag-end
 * callbacks are built here with this row's index and the shared draggingIndex, dragOffset and
 * isUnlocked states. ItemsIndexedContent reads those states back to shift the neighbouring rows.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import me.quanebex.rikkahub.core.data.model.Mode
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.components.ui.PhysicsSwipeToDelete
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class ReorderableItemContent(
    private val mode: Mode,
    private val vm: SettingVM,
    private val settings: State<Settings>,
    private val toaster: AppToasterState,
    private val context: Context,
    private val index: Int,
    private val canDelete: Boolean,
    private val position: ItemPosition,
    private val neighborOffset: Float,
    private val draggingIndex: MutableState<Int>,
    private val dragOffset: MutableState<Float>,
    private val isUnlocked: MutableState<Boolean>,
    private val editingMode: MutableState<Mode?>,
    private val haptics: PremiumHaptics,
) {
    @Composable
    operator fun invoke(scope: ReorderableCollectionItemScope, isDragging: Boolean) {
        // scale only changes how the row is drawn, not its measured size. At 0.95f a dragged row
        // looks slightly smaller while still taking up its full-width slot.
        val draggingScaleModifier = Modifier
            .scale(if (isDragging) 0.95f else 1f)
            .fillMaxWidth()

        // Every captured value is a key, so a row whose index or mode changes gets a new delete
        // action rather than one bound to the old values.
        val onDelete = remember(mode, vm, settings, toaster, context, index) {
            DeleteModeAction(mode, vm, toaster, context, settings, index)
        }
        // Keyed only on index, so these callbacks are rebuilt when the row's position changes.
        // Otherwise they keep the state holders captured at creation.
        val onDragOffsetChange = remember(index) { DragOffsetChange(index, draggingIndex, dragOffset, isUnlocked) }
        val onDragReset = remember(index) { DragReset(index, draggingIndex, dragOffset) }

        // enabled is canDelete, so swiping to delete is turned off when settings held no modes.
        PhysicsSwipeToDelete(
            modifier = draggingScaleModifier,
            onDelete = onDelete,
            enabled = canDelete,
            position = position,
            neighborOffset = neighborOffset,
            onDrag = onDragOffsetChange,
            onDragEnd = onDragReset,
        ) { shape ->
            SwipeItemContent(mode, index, editingMode, scope, haptics)(shape)
        }
    }
}
