/*
 * Renders one lorebook entry as a swipe-to-delete row in a reorderable list, with EntryCard as its
 * content. Drag callbacks write to MutableState objects the caller shares across rows: the first
 * drag callback claims draggingIndexState for this row, drag amounts pile up in dragOffsetState,
 * and drag end restores the idle values. Tapping the card puts this entry into editingEntryState.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import com.composables.icons.lucide.GripVertical
import com.composables.icons.lucide.Lucide
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.components.ui.PhysicsSwipeToDelete
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * index is the row's place in the shown list and keys the drag callbacks. The card shows the
 * entry's 1-based place in lorebook.entries, which is 0 when indexOf finds no equal entry.
 */
@Composable
internal fun ReorderableCollectionItemScope.ReorderableLorebookItem(
    isDragging: Boolean,
    entry: LorebookEntry,
    vm: SettingVM,
    settingsState: State<Settings>,
    lorebook: Lorebook,
    toaster: AppToasterState,
    context: Context,
    index: Int,
    position: ItemPosition,
    neighborOffset: Float,
    draggingIndexState: MutableState<Int>,
    dragOffsetState: MutableState<Float>,
    isUnlockedState: MutableState<Boolean>,
    editingEntryState: MutableState<LorebookEntry?>,
    isFiltering: Boolean,
    haptics: PremiumHaptics
) {
    // Swipe-to-delete
    PhysicsSwipeToDelete(
        // Deletes by id; undo puts the entry back at its index in the stored entries, which
        // differs from `index` (the row's place in the shown, possibly filtered, list).
        onDelete = remember(entry, vm, settingsState, lorebook, toaster, context) {
            // The index is worked out when the remembered callback is built, and again only when a
            // remember key changes, such as a new lorebook value.
            DeleteLorebookEntry(
                entry, lorebook, toaster, context, vm, settingsState,
                lorebook.entries.indexOfFirst { it.id == entry.id },
            )
        },
        enabled = true,
        position = position,
        modifier = Modifier
            .scale(if (isDragging) 0.95f else 1f)
            .fillMaxWidth(),
        neighborOffset = neighborOffset,
        onDrag = remember(index) {
            { accumulatedDrag, _ ->
                if (draggingIndexState.value == -1) {
                    // -1 means no row is being dragged, so only the first callback of a gesture
                    // records this row's index and clears isUnlockedState.
                    draggingIndexState.value = index
                    isUnlockedState.value = false
                }
                // Drags of 12f then -5f leave 7f more than the offset at drag start.
                dragOffsetState.value += accumulatedDrag
            }
        },
        onDragEnd = remember(index) {
            {
                // Restores the idle values that onDrag checks, so the next gesture can claim its
                // index and start its offset from 0f.
                draggingIndexState.value = -1
                dragOffsetState.value = 0f
            }
        },
        content = { _ ->
            val originalIndex = lorebook.entries.indexOf(entry) + 1
            val onEditCallback = remember(entry) {
                {
                    // Remembered per entry, so a changed entry gives a new callback that stores
                    // the current value.
                    editingEntryState.value = entry
                }
            }

            EntryCard(
                entry = entry,
                index = originalIndex,
                onEdit = onEditCallback
            ) {
                // Drag handle is only available while the list is not filtered
                if (!isFiltering) {
                    // Only this grip starts a reorder, and a Pop haptic plays when that drag
                    // starts.
                    Icon(
                        imageVector = Lucide.GripVertical,
                        contentDescription = null,
                        modifier = Modifier.draggableHandle(
                            onDragStarted = { haptics.perform(HapticPattern.Pop) }
                        )
                    )
                }
            }
        }
    )
}
