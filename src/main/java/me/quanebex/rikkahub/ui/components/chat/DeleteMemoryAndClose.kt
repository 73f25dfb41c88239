/*
 * Deletes a memory on the IO dispatcher, then marks its id as deleted and clears the pending
 * delete target.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.repository.MemoryRepository

private suspend fun deleteMemoryAndClose(target: MemoryDeleteTarget, repository: MemoryRepository, deletedMemoryIds: MutableState<Set<Int>>, deleteTarget: MutableState<MemoryDeleteTarget?>) {
    withContext(Dispatchers.IO) {
        repository.deleteMemory(target.id)
    }
    // Runs only after the IO deletion returns without throwing; an id already in the set leaves it
    // unchanged.
    deletedMemoryIds.value = deletedMemoryIds.value + target.id
    deleteTarget.value = null
}
