/*
 * Click callback that implements the (id, content, type) function type, so it can be passed
 * directly as a lambda; it plays a Pop haptic and stores the edit target.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

/**
 * Handles memory edit button click: haptic feedback + set the edit target.
 */
internal class MemoryEditHandler(
    private val haptics: PremiumHaptics,
    private val editTarget: MutableState<MemoryEditTarget?>,
) : (Int, String, Int?) -> Unit {
    override fun invoke(memoryId: Int, content: String, memoryType: Int?) {
        haptics.perform(HapticPattern.Pop)
        // Writing this state replaces any previous target and recomposes its readers.
        editTarget.value = MemoryEditTarget(memoryId, content, memoryType)
    }
}
