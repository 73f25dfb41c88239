/*
 * Draws one lorebook entry row as a swipe-to-delete wrapper around an EntryCard, with a long-press
 * handle for reordering. Deleting or toggling builds a new Lorebook copy and passes it to
 * updateLorebook, which swaps it into the settings by id and sends the whole settings object to
 * the view model. Swipe progress goes into MutableState holders shared with the parent list
 * (draggingIndex, dragOffset, isUnlocked). Tapping the card puts the entry into editingEntry.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import me.quanebex.hugeicons.HugeIcons
import me.quanebex.hugeicons.stroke.DragDropVertical
import me.quanebex.rikkahub.R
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
 * Reads settings.value when called, not when composed, so it always builds on the latest settings.
 * If no lorebook has a matching id, the list stays the same but settings are still written.
 */
internal fun updateLorebook(
    vm: SettingVM,
    settings: State<Settings>,
    lorebook: Lorebook,
    newLorebook: Lorebook,
) {
    vm.updateSettings(
        settings.value.copy(
            lorebooks = settings.value.lorebooks.map { if (it.id == lorebook.id) newLorebook else it }
        )
    )
}

/**
 * Must run inside a reorderable list item scope, because longPressDraggableHandle comes from
 * ReorderableCollectionItemScope.
 */
@Composable
internal fun ReorderableCollectionItemScope.LorebookEntryItem(
    isDragging: Boolean,
    entry: LorebookEntry,
    vm: SettingVM,
    settings: State<Settings>,
    lorebook: Lorebook,
    toaster: AppToasterState,
    context: Context,
    index: Int,
    position: ItemPosition,
    neighborOffset: Float,
    draggingIndex: MutableState<Int?>,
    dragOffset: MutableState<Float>,
    isUnlocked: MutableState<Boolean>,
    editingEntry: MutableState<LorebookEntry?>,
    isFiltering: Boolean,
    haptics: PremiumHaptics,
) {
    // The row shrinks to 95% while dragged as visual feedback. Each swipe update writes this row's
    // index, offset and unlocked flag into the shared state, and deleting removes the entry by id,
    // then shows a toast.
    PhysicsSwipeToDelete(
        modifier = Modifier
            .scale(if (isDragging) 0.95f else 1f)
            .fillMaxWidth(),
        onDelete = {
            updateLorebook(
                vm,
                settings,
                lorebook,
                lorebook.copy(entries = lorebook.entries.filterNot { it.id == entry.id })
            )
            toaster.show(context.getString(R.string.deleted))
        },
        enabled = true,
        position = position,
        neighborOffset = neighborOffset,
        onDrag = { offset, unlocked ->
            draggingIndex.value = index
            dragOffset.value = offset
            isUnlocked.value = unlocked
        },
        onDragEnd = {
            if (draggingIndex.value == index) {
                // Only the row that owns draggingIndex clears it, so an end event from another row
                // cannot reset a swipe still in progress.
                draggingIndex.value = null
                dragOffset.value = 0f
            }
        },
    ) { _ ->
        EntryCard(
            entry = entry,
            // 1-based position of the entry in the full lorebook
            index = lorebook.entries.indexOf(entry) + 1,
            onClick = {
                editingEntry.value = entry
            },
            onToggle = { enabled ->
                updateLorebook(
                    vm,
                    settings,
                    lorebook,
                    lorebook.copy(
                        entries = lorebook.entries.map {
                            // Only the entry with the same id gets the new enabled flag, and every
                            // other entry is kept as is.
                            if (it.id == entry.id) it.copy(enabled = enabled) else it
                        }
                    )
                )
            },
            dragHandle = {
                if (!isFiltering) {
                    // The button's own click does nothing; a long press starts the reorder drag,
                    // with a Pop haptic when it starts and a Thud when it stops.
                    IconButton(
                        onClick = {},
                        modifier = Modifier.longPressDraggableHandle(
                            onDragStarted = { offset ->
                                haptics.perform(HapticPattern.Pop)
                            },
                            onDragStopped = {
                                haptics.perform(HapticPattern.Thud)
                            }
                        )
                    ) {
                        Icon(
                            HugeIcons.DragDropVertical,
                            contentDescription = "Reorder"
                        )
                    }
                } else {
                    // No drag handle is shown while filtering, and this 48dp spacer keeps the
                    // card's layout lined up with rows that show the button.
                    Spacer(modifier = Modifier.size(48.dp))
                }
            }
        )
    }
}
