/*
 * Drag callback that plays the Pop haptic pattern; the drag amount is ignored, so every call fires
 * it.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.ui.geometry.Offset
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class PerformPopHaptic(private val haptics: PremiumHaptics) : (Offset) -> Unit {
    override fun invoke(dragAmount: Offset) {
        haptics.perform(HapticPattern.Pop)
    }
}
