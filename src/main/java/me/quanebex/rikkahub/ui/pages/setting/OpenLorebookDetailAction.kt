/*
 * Handles a tap on a lorebook card by playing a tick haptic first, then navigating to the detail
 * screen with the lorebook id passed as a string.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.navigation.NavHostController
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class OpenLorebookDetailAction(
    private val haptics: PremiumHaptics,
    private val navController: NavHostController,
    private val lorebook: Lorebook,
) : () -> Unit {
    override fun invoke() {
        haptics.perform(HapticPattern.Tick)
        navController.navigate(Screen.SettingLorebookDetail(lorebook.id.toString()))
    }
}
