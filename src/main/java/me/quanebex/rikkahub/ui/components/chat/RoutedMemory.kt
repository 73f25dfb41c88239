/*
 * Memory writes and deletes from the activity timeline go to where the entry's memory lives: a
 * segment (MemoryType.SEGMENT) or a plain memory.
 */
package me.quanebex.rikkahub.ui.components.chat

import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.repository.MemoryRepository

internal suspend fun updateRoutedMemoryContent(repository: MemoryRepository, memoryId: Int, memoryType: Int?, content: String) {
    if (memoryType == MemoryType.SEGMENT) {
        repository.updateSegmentContent(memoryId, content)
    } else {
        repository.updateContent(memoryId, content)
    }
}

internal suspend fun deleteRoutedMemory(repository: MemoryRepository, memoryId: Int, memoryType: Int?) {
    if (memoryType == MemoryType.SEGMENT) {
        repository.deleteSegment(memoryId)
    } else {
        repository.deleteMemory(memoryId)
    }
}
