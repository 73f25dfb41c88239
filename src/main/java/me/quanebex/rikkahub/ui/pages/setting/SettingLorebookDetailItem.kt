/*
 * Draws one row of a drag-reorderable lorebook entry list inside a lazy list item. The class holds
 * the lists, the reorder state and the shared drag values, and invoke is called once per index.
 * Each call picks the row's position in the list, works out a small offset for the neighbours of a
 * dragged row, and wraps the entry content in a ReorderableItem keyed by the entry id.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * 世界书条目列表中单个可拖拽排序的条目
 */
internal class SettingLorebookDetailItem(
    private val items: List<LorebookEntry>,
    private val filteredEntries: List<LorebookEntry>,
    private val reorderableState: ReorderableLazyListState,
    private val draggingIndex: MutableState<Int>,
    private val isUnlocked: MutableState<Boolean>,
    private val dragOffset: MutableState<Float>,
    private val vm: SettingVM,
    private val settings: androidx.compose.runtime.State<Settings>,
    private val lorebook: Lorebook,
    private val toaster: AppToasterState,
    private val context: android.content.Context,
    private val editingEntry: MutableState<LorebookEntry?>,
    private val isFiltering: Boolean,
    private val haptics: PremiumHaptics
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val entry = items[index] // 使用 itemsIndexed 传入的列表
        
        // ONLY is tested first, so a single entry at index 0 gets ONLY rather than FIRST. With
        // three filtered entries, index 2 gives LAST.
        val position = when {
            filteredEntries.size == 1 -> ItemPosition.ONLY
            index == 0 -> ItemPosition.FIRST
            index == filteredEntries.lastIndex -> ItemPosition.LAST
            else -> ItemPosition.MIDDLE
        }
        
        // 拖拽中的条目两侧的相邻条目随拖拽偏移少量移动
        val yOffsetPx = if (draggingIndex.value != -1) {
            // A draggingIndex of -1 means no drag. If row 4 is dragged 40px while unlocked, rows 3
            // and 5 each move 6px (40 × 0.15) the same way, and every other row stays at 0.
            if (index == draggingIndex.value - 1 && isUnlocked.value) dragOffset.value * 0.15f
            else if (index == draggingIndex.value + 1 && isUnlocked.value) dragOffset.value * 0.15f
            else 0f
        } else 0f
        
        // Keying by entry.id lets the reorder state follow this row as indices change, so ids
        // should be unique.
        scope.ReorderableItem(reorderableState, key = entry.id) {
            SettingLorebookEntryContent(
                entry = entry,
                vm = vm,
                settings = settings,
                lorebook = lorebook,
                toaster = toaster,
                context = context,
                index = index,
                position = position,
                yOffsetPx = yOffsetPx,
                draggingIndex = draggingIndex,
                dragOffset = dragOffset,
                isUnlocked = isUnlocked,
                editingEntry = editingEntry,
                isFiltering = isFiltering,
                haptics = haptics
            )
        }
    }
}
