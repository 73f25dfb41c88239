/*
 * A no-argument callback that plays the Thud haptic pattern on every call.
 */
package me.quanebex.rikkahub.ui.pages.home

import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class ThudHapticAction(
    private val haptics: PremiumHaptics,
) : () -> Unit {
    override fun invoke() {
        haptics.perform(HapticPattern.Thud)
    }
}
