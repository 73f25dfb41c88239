/*
 * Row taps of the Azure and MiniMax voice and style pickers: a Pop haptic, then the choice goes to
 * onSelect.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.tts.model.TTSVoice

internal class AzureStylePickerClick(
    private val haptics: PremiumHaptics,
    private val onSelect: (String) -> Unit,
    private val style: String,
) : () -> Unit {
    override fun invoke() {
        haptics.perform(HapticPattern.Pop)
        onSelect(style)
    }
}

internal class AzureVoicePickerClick(
    private val haptics: PremiumHaptics,
    private val onSelect: (TTSVoice) -> Unit,
    private val voice: TTSVoice,
) : () -> Unit {
    override fun invoke() {
        haptics.perform(HapticPattern.Pop)
        onSelect(voice)
    }
}

internal class MiniMaxStyleClick(
    private val haptics: PremiumHaptics,
    private val onSelect: (String) -> Unit,
    private val style: String,
) : () -> Unit {
    override fun invoke() {
        haptics.perform(HapticPattern.Pop)
        onSelect(style)
    }
}
