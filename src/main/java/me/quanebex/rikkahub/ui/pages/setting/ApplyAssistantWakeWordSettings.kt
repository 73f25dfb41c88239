/*
 * Makes the given assistant the wake word target through the view model.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.State

import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings

internal fun applyAssistantWakeWordSettings(
    vm: SettingVM,
    assistant: Assistant,
    settingsState: State<Settings>,
) {
    // Copying the current settings value changes only the wake word assistant id.
    vm.updateSettings(
        settingsState.value.copy(wakeWordAssistantId = assistant.id)
    )
}
