/*
 * Builds one row of the reorderable search-service list. It picks the row's place in the group and
 * works out how far a neighbour of the dragged row should follow the drag. It then wraps a
 * SettingSearchReorderableItem in the library's ReorderableItem, keyed by service id. The drag
 * state (draggingIndex, dragOffset, isUnlocked, neighborsUnlocked) is shared Compose state, passed
 * on to the item's drag handlers and read here during composition, so rows recompose as the drag
 * moves.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.search.SearchServiceOptions
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

class SettingSearchItemProvider(
    private val items: List<SearchServiceOptions>,
    private val density: Density,
    private val reorderableState: ReorderableLazyListState,
    private val settings: State<me.quanebex.rikkahub.data.datastore.Settings>,
    private val draggingIndex: MutableState<Int>,
    private val neighborsUnlocked: MutableState<Boolean>,
    private val dragOffset: MutableFloatState,
    private val isUnlocked: MutableState<Boolean>,
    private val canDelete: Boolean,
    private val serviceToDelete: MutableState<SearchServiceOptions?>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val haptics: PremiumHaptics,
    private val editingService: MutableState<SearchServiceOptions?>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val service = items[index]
        val currentServices = settings.value.searchServices
        // Size comes from settings rather than items. With three services, index 0 is FIRST, 1 is
        // MIDDLE and 2 is LAST. A single service is ONLY whatever its index.
        val itemPosition = when {
            currentServices.size == 1 -> ItemPosition.ONLY
            index == 0 -> ItemPosition.FIRST
            index == currentServices.lastIndex -> ItemPosition.LAST
            else -> ItemPosition.MIDDLE
        }

        // 计算邻居偏移量
        val thresholdPx = with(density) { 35.dp.toPx() }
        // Once an active drag moves 35dp either way, neighbours latch unlocked. Nothing here
        // resets the flag.
        if (draggingIndex.value >= 0 && !neighborsUnlocked.value && kotlin.math.abs(dragOffset.floatValue) >= thresholdPx) {
            neighborsUnlocked.value = true
        }

        // Offset applies only while a drag is active (index at least 0), to rows other than the
        // dragged one, and before either unlock flag is set.
        val neighborOffset = if (
            draggingIndex.value >= 0 &&
            draggingIndex.value != index &&
            !isUnlocked.value &&
            !neighborsUnlocked.value
        ) {
            // Neighbours follow the drag in part. With a 100px offset, the row one away moves
            // 35px, the row two away moves 12px, and all others stay put.
            when (kotlin.math.abs(index - draggingIndex.value)) {
                1 -> dragOffset.floatValue * 0.35f
                2 -> dragOffset.floatValue * 0.12f
                else -> 0f
            }
        } else 0f

        SettingSearchReorderableItem(
            canDelete = canDelete,
            service = service,
            position = itemPosition,
            neighborOffset = neighborOffset,
            index = index,
            serviceToDelete = serviceToDelete,
            showDeleteDialog = showDeleteDialog,
            draggingIndex = draggingIndex,
            dragOffset = dragOffset,
            isUnlocked = isUnlocked,
            haptics = haptics,
            editingService = editingService,
        ).run {
            // Keyed by service.id so the library can track the row across reorders.
            lazyItemScope.ReorderableItem(
                state = reorderableState,
                key = service.id
            ) { isDragging ->
                invoke(this, isDragging = isDragging)
            }
        }
    }
}
