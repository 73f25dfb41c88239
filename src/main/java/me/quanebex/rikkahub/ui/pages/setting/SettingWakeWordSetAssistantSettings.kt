/*
 * Saves the given assistant as the voice call assistant by storing a settings copy with its id in
 * voiceCallAssistantId.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.State

import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings

fun SettingWakeWordSetAssistantSettings(vm: SettingVM, assistant: Assistant, settingsDelegate: State<Settings>) {
    val settings = settingsDelegate.value
    vm.updateSettings(settings.copy(voiceCallAssistantId = assistant.id))
}
