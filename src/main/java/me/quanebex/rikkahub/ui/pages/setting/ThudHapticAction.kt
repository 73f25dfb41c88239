/*
 * Drag-stop action that plays the Thud haptic pattern through the given haptics instance.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class ThudHapticAction(
    private val haptics: PremiumHaptics,
) : () -> Unit {
    override fun invoke() {
        haptics.perform(HapticPattern.Thud)
    }
}
