/*
 * Checks each timeline memory action against the repository, one suspending lookup per action, and
 * returns the IDs whose record no longer exists; actions with a null memoryId are skipped.
 */
package me.quanebex.rikkahub.ui.components.chat

import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.repository.MemoryRepository

/**
 * Determines which memory IDs (from the current timeline) no longer exist in the database.
 */
internal suspend fun collectMissingMemoryIds(
    memoryActions: List<TimelineEntry.MemoryAction>,
    repository: MemoryRepository,
): Set<Int> = memoryActions.mapNotNull { action ->
    val memId = action.memoryId ?: return@mapNotNull null
    val exists = when (action.memoryType) {
        // Type 3 entries are stored as segments, everything else as memories
        MemoryType.SEGMENT -> repository.getSegmentById(memId) != null
        else -> repository.getMemoryById(memId) != null
    }
    // An ID named by several actions appears once in the final set.
    if (!exists) memId else null
}.toSet()
