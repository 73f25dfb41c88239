/*
 * Builds episode stats from the list sizes, with the raw count first and the memory count last.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.model.AssistantMemory

internal fun episodeStats(
    memories: List<AssistantMemory>,
    rawMemories: List<AssistantMemory>,
): EpisodeStats {
    return EpisodeStats(rawMemories.size, 0.0, memories.size)
}
