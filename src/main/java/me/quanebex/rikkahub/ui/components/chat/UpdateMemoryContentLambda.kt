/*
 * Saves edited memory text through updateRoutedMemoryContent on the IO dispatcher and captures any
 * exception in a Result. Afterwards it always clears editTarget, so the editor closes whether or
 * not the write succeeded.
 */
package me.quanebex.rikkahub.ui.components.chat

import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.repository.MemoryRepository

internal class UpdateMemoryContentLambda(
    private val memoryRepo: MemoryRepository,
    private val target: MemoryEditTarget,
    private val trimmed: String,
    private val deletedMemoryIds: MutableState<Set<Int>>,
    private val editTarget: MutableState<MemoryEditTarget?>
) {
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            // runCatching stops a repository exception from reaching the caller's scope.
            runCatching {
                updateRoutedMemoryContent(
                    memoryRepo,
                    target.id,
                    target.memoryType,
                    trimmed,
                )
            }
        }
        result.onFailure { e ->
            Log.e("ActivityTimelineSheet", "Failed to update memory ${target.id}", e)
            // A failure marks the id as deleted. For example, {3} becomes {3, 7} for id 7.
            deletedMemoryIds.value = deletedMemoryIds.value + target.id
        }
        editTarget.value = null
    }
}
