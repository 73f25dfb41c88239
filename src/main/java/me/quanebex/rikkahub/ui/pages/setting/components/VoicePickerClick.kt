/*
 * Click handler bound to one voice: it plays the Pop haptic pattern first, then passes that voice
 * to onSelect.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.tts.model.TTSVoice

class VoicePickerClick(
    private val haptics: PremiumHaptics,
    private val onSelect: (TTSVoice) -> Unit,
    private val voice: TTSVoice,
) : () -> Unit {
    override fun invoke() {
        haptics.perform(HapticPattern.Pop)
        onSelect(voice)
    }
}
