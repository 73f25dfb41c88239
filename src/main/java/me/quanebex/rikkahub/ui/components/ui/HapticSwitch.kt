/*
 * A Material 3 switch that plays a haptic as it flips: a Pop when turned on, a Tick when turned
 * off. Used as the trailing control of settings rows.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics

@Composable
fun HapticSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val haptics = rememberPremiumHaptics()
    val onChangeWithHaptic = remember(haptics, onCheckedChange) {
        { value: Boolean ->
            haptics.perform(if (value) HapticPattern.Pop else HapticPattern.Tick)
            onCheckedChange(value)
        }
    }
    Switch(
        checked = checked,
        onCheckedChange = onChangeWithHaptic,
        modifier = modifier,
        enabled = enabled,
    )
}
