/*
 * Renders one search-service row as a swipe-to-delete card inside the reorder library's item
 * scope. SettingSearchItemProvider supplies its position, neighbour offset and shared drag state.
 * The card wires PhysicsSwipeToDelete's delete, drag and drag-end callbacks to small handler
 * objects that hold the same MutableState instances. While being dragged, the card shrinks to 95%
 * scale.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.components.ui.PhysicsSwipeToDelete
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.search.SearchServiceOptions
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class SettingSearchReorderableItem(
    private val canDelete: Boolean,
    private val service: SearchServiceOptions,
    private val position: ItemPosition,
    private val neighborOffset: Float,
    private val index: Int,
    private val serviceToDelete: MutableState<SearchServiceOptions?>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val draggingIndex: MutableState<Int>,
    private val dragOffset: MutableFloatState,
    private val isUnlocked: MutableState<Boolean>,
    private val haptics: PremiumHaptics,
    private val editingService: MutableState<SearchServiceOptions?>
) {
    @Composable
    operator fun invoke(scope: ReorderableCollectionItemScope, isDragging: Boolean) {
        // key(canDelete) throws away and rebuilds the whole swipe card when deletion is switched
        // on or off, resetting any state remembered inside it.
        key(canDelete) {
            PhysicsSwipeToDelete(
                modifier = Modifier
                    .scale(if (isDragging) 0.95f else 1f)
                    .fillMaxWidth(),
                onDelete = remember(service) {
                    // Remembered per service, so the same delete callback survives recompositions
                    // until the row shows a different service.
                    SettingSearchDeleteClick(
                        service = service,
                        serviceToDelete = serviceToDelete,
                        showDeleteDialog = showDeleteDialog,
                    )
                },
                enabled = canDelete,
                position = position,
                neighborOffset = neighborOffset,
                onDrag = remember(index) {
                    // Remembered by index only, so a row that moves to a new index gets a new
                    // handler carrying that index.
                    SettingSearchDragHandler(
                        index = index,
                        draggingIndex = draggingIndex,
                        dragOffset = dragOffset,
                        isUnlocked = isUnlocked,
                    )
                },
                onDragEnd = remember(index) {
                    // Keyed on index like the drag handler, so the drag-end callback always refers
                    // to the row's current position.
                    SettingSearchDragEnd(
                        index = index,
                        draggingIndex = draggingIndex,
                        dragOffset = dragOffset,
                    )
                },
                content = SettingSearchItemContent(
                    service = service,
                    haptics = haptics,
                    editingService = editingService,
                    scope = scope,
                ),
            )
        }
    }
}
