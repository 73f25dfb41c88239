/*
 * Merges stored and raw memories into one list, stored ones first, then narrows it to entries
 * whose content holds the keyword, ignoring case.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.model.AssistantMemory

internal fun memories(
    storedMemories: List<AssistantMemory>,
    rawMemories: List<AssistantMemory>,
    keyword: String,
): List<AssistantMemory> {
    // Raw memories are listed with negated ids.
    val all = storedMemories.map { memory -> memory.copy(content = memory.content) } +
        rawMemories.map { memory -> memory.copy(id = -memory.id) }
    // A whitespace-only keyword skips filtering and returns every merged memory.
    if (keyword.isBlank()) {
        return all
    }
    // For example, keyword "Tea" matches content "green tea".
    return all.filter { memory -> memory.content.contains(keyword, ignoreCase = true) }
}
