/*
 * Flips one timeline entry's expanded state: its id is removed from the shared set if present,
 * else added, through a new set.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState

private class ToggleExpandedEntry(
    private val entry: TimelineEntry,
    private val expandedEntryIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        expandedEntryIds.value = if (entry.id in expandedEntryIds.value) expandedEntryIds.value - entry.id else expandedEntryIds.value + entry.id
    }
}
