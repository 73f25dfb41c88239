package me.quanebex.rikkahub.ui.components.chat

import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.core.data.repository.MemoryRepository

// Collects the ids whose memories can no longer be found in the repository.
internal class FilterMissingMemoryIds(
    private val memoryIds: List<Int>,
    private val memoryRepo: MemoryRepository,
) {
    /**
     * Ids are looked up one at a time; duplicates collapse in the set, and no ids gives an empty
     * set.
     */
    suspend operator fun invoke(scope: CoroutineScope): Set<Int> {
        return buildSet {
            memoryIds.forEach { memoryId ->
                if (memoryRepo.getMemoryById(memoryId) == null) add(memoryId)
            }
        }
    }
}
