/*
 * Draws one row of the lorebook list inside a lazy list. invoke picks the row's card position and
 * works out how far the row shifts while a neighbour is dragged. It then wires
 * PhysicsSwipeToDelete to remembered action objects for delete, drag update and drag stop. The
 * three MutableState holders are passed to every row, so one row's drag state is visible to the
 * rows beside it.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.components.ui.PhysicsSwipeToDelete
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class LorebookItemContent(
    private val items: List<Lorebook>,
    private val settings: Settings,
    private val vm: SettingVM,
    private val toaster: AppToasterState,
    private val context: Context,
    private val draggingIndex: MutableState<Int>,
    private val isUnlocked: MutableState<Boolean>,
    private val dragOffset: MutableState<Float>,
    private val haptics: PremiumHaptics,
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val lorebook = items[index]
        // Position is judged against settings.lorebooks, not items. With one lorebook the row is
        // ONLY, index 0 is FIRST, and the settings list's last index is LAST.
        val position = when {
            settings.lorebooks.size == 1 -> ItemPosition.ONLY
            index == 0 -> ItemPosition.FIRST
            index == settings.lorebooks.lastIndex -> ItemPosition.LAST
            else -> ItemPosition.MIDDLE
        }

        // Direct neighbours of the dragged item follow it slightly once unlocked
        val shiftOffset = when {
            // -1 means no row is being dragged. If row 3 is dragged by 100f and unlocked, rows 2
            // and 4 shift by 15f.
            draggingIndex.value == -1 -> 0f
            index == draggingIndex.value - 1 && isUnlocked.value -> dragOffset.value * 0.15f
            index == draggingIndex.value + 1 && isUnlocked.value -> dragOffset.value * 0.15f
            else -> 0f
        }

        val onDelete = remember(lorebook, vm, settings, toaster, context, index) {
            DeleteLorebookAction(lorebook, vm, settings, toaster, context, index)
        }
        // Keyed on index only, because the state holders passed in are the same objects across
        // recompositions.
        val onDragUpdate = remember(index) {
            DragStateUpdate(index, draggingIndex, dragOffset, isUnlocked)
        }
        val onDragStopped = remember(index) {
            ResetDragAction(index, draggingIndex, dragOffset)
        }

        PhysicsSwipeToDelete(
            Modifier.fillMaxWidth(),
            onDelete,
            true,
            position,
            0.dp,
            0.dp,
            shiftOffset,
            onDragUpdate,
            onDragStopped
        ) { _ ->
            LorebookSwipeContent(lorebook, position, haptics, navController)
        }
    }
}
