/*
 * Marks a memory for editing by writing its id and content into the shared edit-target state after
 * a pop haptic; each call replaces any previous target.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

private class OpenMemoryEditCallback(
    private val haptics: PremiumHaptics,
    private val editTarget: MutableState<MemoryEditTarget?>,
) : (Int, String) -> Unit {
    override fun invoke(id: Int, content: String) {
        haptics.perform(HapticPattern.Pop)
        editTarget.value = MemoryEditTarget(id, content)
    }
}
