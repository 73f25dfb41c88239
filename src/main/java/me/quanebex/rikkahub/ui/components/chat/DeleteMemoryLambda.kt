/*
 * Deletes a memory through deleteRoutedMemory on the IO dispatcher and logs failures without
 * rethrowing them. It then records the id in deletedMemoryIds and clears deleteTarget.
 */
package me.quanebex.rikkahub.ui.components.chat

import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.repository.MemoryRepository

internal class DeleteMemoryLambda(
    private val target: MemoryDeleteTarget,
    private val memoryRepo: MemoryRepository,
    private val deletedMemoryIds: MutableState<Set<Int>>,
    private val deleteTarget: MutableState<MemoryDeleteTarget?>
) {
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            runCatching {
                deleteRoutedMemory(
                    memoryRepo,
                    target.id,
                    target.memoryType,
                )
            }
        }
        result.onFailure { e ->
            Log.e("ActivityTimelineSheet", "Failed to delete memory ${target.id}", e)
        }
        // This runs after success and failure alike. A new set is assigned rather than mutated, so
        // Compose state observers see the change.
        deletedMemoryIds.value = deletedMemoryIds.value + target.id
        deleteTarget.value = null
    }
}
