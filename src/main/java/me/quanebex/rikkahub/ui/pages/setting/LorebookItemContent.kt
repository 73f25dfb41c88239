/*
 * Renders one lorebook row of a lazy list inside a swipe-to-delete container. The row's grouping
 * position comes from the lorebook count in settings. The caller owns the dragging index, drag
 * offset and unlock flag, and they are shared across rows. When a row is being dragged and the
 * flag is set, its two direct neighbours get part of its offset. Delete and drag callbacks are
 * action objects remembered for each row index.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
    private val vm: SettingVM,
    private val settingsState: State<Settings>,
    private val toaster: AppToasterState,
    private val context: Context,
    private val draggingIndexState: MutableState<Int>,
    private val isUnlockedState: MutableState<Boolean>,
    private val dragOffsetState: MutableState<Float>,
    private val haptics: PremiumHaptics,
    private val navController: NavHostController,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val lorebook = items[index]
        // ONLY is checked first, so one lorebook never gets FIRST or LAST; with three lorebooks,
        // index 2 gives LAST and index 1 gives MIDDLE.
        val position = when {
            settingsState.value.lorebooks.size == 1 -> ItemPosition.ONLY
            index == 0 -> ItemPosition.FIRST
            index == settingsState.value.lorebooks.lastIndex -> ItemPosition.LAST
            else -> ItemPosition.MIDDLE
        }
        // Direct neighbours of the dragged item follow a fraction of the drag offset
        val translationZ = if (draggingIndexState.value != -1) {
            // A dragging index of -1 means no drag is in progress, so every row gets 0.
            if (index == draggingIndexState.value - 1 && isUnlockedState.value) {
                dragOffsetState.value * 0.15f
            } else if (index == draggingIndexState.value + 1 && isUnlockedState.value) {
                dragOffsetState.value * 0.15f
            } else {
                // Example: dragging index 3 at offset 40 while unlocked gives 6 to indices 2 and 4
                // and 0 to the rest.
                0f
            }
        } else {
            0f
        }

        // The key includes the index, so a row that shifts position gets a fresh delete action.
        val onDelete = remember(lorebook, vm, settingsState, toaster, context, index) {
            LorebookDeleteAction(lorebook, vm, toaster, context, settingsState, index)
        }
        // Keyed only on index: the shared state objects are captured once and read through those
        // references.
        val onDragUpdate = remember(index) {
            LorebookDragAction(index, draggingIndexState, dragOffsetState, isUnlockedState)
        }
        val onDragEnd = remember(index) {
            LorebookDragEndAction(index, draggingIndexState, dragOffsetState)
        }

        // Arguments are positional, so their order must match the parameter list of
        // PhysicsSwipeToDelete.
        PhysicsSwipeToDelete(
            Modifier.fillMaxWidth(),
            onDelete,
            true,
            position,
            0.dp,
            0.dp,
            translationZ, // Apply displacement
            onDragUpdate,
            onDragEnd
        ) {
            LorebookSwipeContent(lorebook, position, haptics, navController)
        }
    }
}
