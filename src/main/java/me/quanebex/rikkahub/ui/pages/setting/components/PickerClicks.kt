/*
 * Row taps of the Azure and MiniMax voice and style pickers: a Pop haptic, then the choice goes to
 * onSelect. A voice row's tap is MiniMaxVoiceSelectAction under the Azure picker's name.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal typealias AzureVoicePickerClick = MiniMaxVoiceSelectAction
internal typealias AzureStylePickerClick = MiniMaxStyleClick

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
