/*
 * Callback that plays the Thud haptic pattern through the given haptics once per call.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class PerformThudHaptic(private val haptics: PremiumHaptics) : () -> Unit {
    override fun invoke() {
        haptics.perform(HapticPattern.Thud)
    }
}
