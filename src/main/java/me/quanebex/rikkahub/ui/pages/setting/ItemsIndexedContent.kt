/*
 * Renders one row of the reorderable modes list at a given index, working out its corner position
 * and a small follow offset, then wrapping ReorderableItemContent in a ReorderableItem.
 * draggingIndex, dragOffset and isUnlocked are MutableState shared by every row. When one row's
 * drag writes to them, its neighbours recompose and shift with it.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import me.quanebex.rikkahub.core.data.model.Mode
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

internal class ItemsIndexedContent(
    private val items: List<Mode>,
    private val reorderableState: ReorderableLazyListState,
    private val settings: State<Settings>,
    private val draggingIndex: MutableState<Int>,
    private val isUnlocked: MutableState<Boolean>,
    private val dragOffset: MutableState<Float>,
    private val vm: SettingVM,
    private val toaster: AppToasterState,
    private val context: Context,
    private val editingMode: MutableState<Mode?>,
    private val haptics: PremiumHaptics,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val mode = items[index]
        val canDelete = settings.value.modes.size > 0
        // The single-mode case is checked first so that a lone row gets ONLY instead of FIRST.
        // With three modes, index 0 is FIRST, index 2 is LAST and index 1 is MIDDLE.
        val position = when {
            settings.value.modes.size == 1 -> ItemPosition.ONLY
            index == 0 -> ItemPosition.FIRST
            index == settings.value.modes.lastIndex -> ItemPosition.LAST
            else -> ItemPosition.MIDDLE
        }
        // Direct neighbours of the dragged item follow it by a fraction of its offset
        val neighborOffset = if (draggingIndex.value != -1 &&
            (index == draggingIndex.value - 1 || index == draggingIndex.value + 1) &&
            isUnlocked.value
        ) dragOffset.value * 0.15f else 0f

        // The key is the mode id rather than the index, so the reorder state follows the item as
        // it moves. The neighbour offset scales the shared drag by 0.15: with draggingIndex 3,
        // isUnlocked set and a drag offset of 100f, rows 2 and 4 get 15f and every other row gets
        // 0f.
        scope.ReorderableItem(reorderableState, key = mode.id) { isDragging ->
            ReorderableItemContent(
                mode, vm, settings, toaster, context, index, canDelete, position,
                neighborOffset, draggingIndex, dragOffset, isUnlocked, editingMode, haptics,
            ).invoke(this, isDragging)
        }
    }
}
