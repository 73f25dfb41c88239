/*
 * Row taps of the Azure and MiniMax voice and style pickers: a Pop haptic, then the choice goes to
 * onSelect. The voice row's tap, VoicePickerClick, is in its own file.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class StylePickerClick(
    private val haptics: PremiumHaptics,
    private val onSelect: (String) -> Unit,
    private val style: String,
) : () -> Unit {
    override fun invoke() {
        haptics.perform(HapticPattern.Pop)
        onSelect(style)
    }
}
