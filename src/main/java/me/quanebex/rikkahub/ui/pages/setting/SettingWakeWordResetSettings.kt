/*
 * Clears the voice call assistant by saving a copy of the current settings whose
 * voiceCallAssistantId is null.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.State

import me.quanebex.rikkahub.data.datastore.Settings

fun SettingWakeWordResetSettings(vm: SettingVM, settingsDelegate: State<Settings>) {
    val settings = settingsDelegate.value
    vm.updateSettings(settings.copy(voiceCallAssistantId = null))
}
