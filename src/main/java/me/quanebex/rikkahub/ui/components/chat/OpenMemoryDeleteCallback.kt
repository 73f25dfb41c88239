/*
 * Marks a memory for deletion by writing its id and possibly null content into the shared
 * delete-target state after a thud haptic; no repository call happens here.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

private class OpenMemoryDeleteCallback(
    private val haptics: PremiumHaptics,
    private val deleteTarget: MutableState<MemoryDeleteTarget?>,
) : (Int, String?) -> Unit {
    override fun invoke(id: Int, content: String?) {
        haptics.perform(HapticPattern.Thud)
        deleteTarget.value = MemoryDeleteTarget(id, content)
    }
}
