/*
 * Adds a memory for one assistant when invoked with text: plays a success haptic, then launches
 * the repository write in the given scope on the IO dispatcher without waiting for it.
 */
package me.quanebex.rikkahub.ui.components.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class MemoryAddHandler(
    private val assistantId: String?,
    private val haptics: PremiumHaptics,
    private val scope: CoroutineScope,
    private val memoryRepo: MemoryRepository,
) : (String) -> Unit {
    override fun invoke(content: String) {
        // A null assistant id ends the call before any haptic or write happens.
        val id = assistantId ?: return
        haptics.perform(HapticPattern.Success)
        scope.launch { withContext(Dispatchers.IO) { memoryRepo.addMemory(id, content) } }
    }
}
