/*
 * Click callback that implements the (id, content, type) function type; it plays a Thud haptic and
 * records which memory is pending deletion.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

/**
 * Handles memory delete button click: haptic feedback + set the delete target.
 */
internal class MemoryDeleteHandler(
    private val haptics: PremiumHaptics,
    private val deleteTarget: MutableState<MemoryDeleteTarget?>,
) : (Int, String, Int?) -> Unit {
    override fun invoke(memoryId: Int, content: String, memoryType: Int?) {
        haptics.perform(HapticPattern.Thud)
        // Only stores the target; nothing is removed from the repository here.
        deleteTarget.value = MemoryDeleteTarget(memoryId, content, memoryType)
    }
}
