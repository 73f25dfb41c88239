/*
 * Drag-start callback that plays the Pop haptic pattern and ignores the offset it receives.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.ui.geometry.Offset

import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class PopHapticOnDrag(
    private val haptics: PremiumHaptics,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        haptics.perform(HapticPattern.Pop)
    }
}
