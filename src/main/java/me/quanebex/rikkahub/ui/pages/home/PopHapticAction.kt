/*
 * Plays the Pop haptic pattern when invoked with an Offset.
 */
package me.quanebex.rikkahub.ui.pages.home

import androidx.compose.ui.geometry.Offset
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class PopHapticAction(
    private val haptics: PremiumHaptics,
) : (Offset) -> Unit {
    /**
     * The offset is ignored, so every position gives the same feedback.
     */
    override fun invoke(ignoredOffset: Offset) {
        haptics.perform(HapticPattern.Pop)
    }
}
