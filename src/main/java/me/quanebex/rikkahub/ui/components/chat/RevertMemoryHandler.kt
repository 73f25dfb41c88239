/*
 * Handles a revert click by playing a Pop haptic and then launching a coroutine on the supplied
 * scope that writes the given content back to the same memory ID on the IO dispatcher. Errors are
 * caught rather than propagated: they are logged, and the ID is added to the shared
 * deletedMemoryIds state.
 */
package me.quanebex.rikkahub.ui.components.chat

import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

/**
 * Handles memory revert button click: haptic feedback + routed update to same memory_id.
 */
internal class RevertMemoryHandler(
    private val haptics: PremiumHaptics,
    private val scope: CoroutineScope,
    private val memoryRepo: MemoryRepository,
    private val deletedMemoryIds: MutableState<Set<Int>>,
) : (Int, String, Int?) -> Unit {
    override fun invoke(memoryId: Int, content: String, memoryType: Int?) {
        haptics.perform(HapticPattern.Pop)
        scope.launch {
            withContext(Dispatchers.IO) {
                // Because runCatching sits inside withContext, the error comes back as a Result.
                // onFailure then runs after the coroutine returns to the scope's own dispatcher,
                // which is where the state update happens.
                runCatching {
                    updateRoutedMemoryContent(memoryRepo, memoryId, memoryType, content)
                }
            }.onFailure { e ->
                Log.e("ActivityTimelineSheet", "Failed to revert memory $memoryId", e)
                // A failed revert marks the memory as deleted
                deletedMemoryIds.value = deletedMemoryIds.value + memoryId
            }
        }
    }
}
