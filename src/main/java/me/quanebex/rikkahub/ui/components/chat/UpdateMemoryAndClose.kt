/*
 * Saves trimmed content for a memory on the IO dispatcher, then clears the edit target.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.repository.MemoryRepository

private suspend fun updateMemoryAndClose(repository: MemoryRepository, target: MemoryEditTarget, trimmed: String, editTarget: MutableState<MemoryEditTarget?>) {
    withContext(Dispatchers.IO) {
        repository.updateContent(target.id, trimmed)
    }
    // Cleared only after the update returns; if it throws, the target stays set.
    editTarget.value = null
}
