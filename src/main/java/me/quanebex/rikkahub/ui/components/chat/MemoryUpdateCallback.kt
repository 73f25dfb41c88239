/*
 * Saves edited memory text when invoked with an id and content: plays a pop haptic, then launches
 * the repository update in the given scope on the IO dispatcher.
 */
package me.quanebex.rikkahub.ui.components.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

private class MemoryUpdateCallback(
    private val haptics: PremiumHaptics,
    private val scope: CoroutineScope,
    private val memoryRepo: MemoryRepository,
) : (Int, String) -> Unit {
    override fun invoke(id: Int, content: String) {
        haptics.perform(HapticPattern.Pop)
        // The call returns before the update completes.
        scope.launch { withContext(Dispatchers.IO) { memoryRepo.updateContent(id, content) } }
    }
}
