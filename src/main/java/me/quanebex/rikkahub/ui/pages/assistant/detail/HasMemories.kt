/*
 * True when at least one of the two lists holds any memory.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.model.AssistantMemory

internal fun hasMemories(
    memories: List<AssistantMemory>,
    rawMemories: List<AssistantMemory>,
): Boolean {
    return memories.isNotEmpty() || rawMemories.isNotEmpty()
}
