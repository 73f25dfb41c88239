/*
 * Renders one timeline entry in a lazy list. It passes TimelineEntryItem the entry, three flags
 * computed from the shared expanded and deleted sets and the list position, and remembered
 * callbacks.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

@Composable
private fun LazyItemScope.TimelineEntryListItem(index: Int, items: List<TimelineEntry>, entries: List<TimelineEntry>, haptics: PremiumHaptics, assistantId: String?, scope: CoroutineScope, memoryRepo: MemoryRepository, expandedEntryIds: MutableState<Set<String>>, deletedMemoryIds: MutableState<Set<Int>>, editTarget: MutableState<MemoryEditTarget?>, deleteTarget: MutableState<MemoryDeleteTarget?>) {
    val entry = items[index]
    TimelineEntryItem(
        entry,
        entry.id in expandedEntryIds.value,
        remember(entry) { entryToggleAction(entry = entry, expandedEntryIds = expandedEntryIds) },
        index == entries.lastIndex,
        entry is TimelineEntry.MemoryAction && entry.memoryId != null && entry.memoryId in deletedMemoryIds.value,
        remember(haptics) { entryClickAction(haptics, editTarget) },
        remember(haptics) { entryLongClickAction(haptics, deleteTarget) },
        remember(assistantId, haptics, scope, memoryRepo) { memoryEditAction(assistantId, haptics, scope, memoryRepo) },
        remember(haptics, scope, memoryRepo) { memoryDeleteAction(haptics, scope, memoryRepo) },
        assistantId != null,
    )
}
