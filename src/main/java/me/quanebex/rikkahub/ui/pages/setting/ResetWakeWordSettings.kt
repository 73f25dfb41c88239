/*
 * Clears the wake word assistant choice and leaves every other setting as it is.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.State

import me.quanebex.rikkahub.data.datastore.Settings

internal fun resetWakeWordSettings(
    vm: SettingVM,
    settingsState: State<Settings>,
) {
    vm.updateSettings(
        settingsState.value.copy(wakeWordAssistantId = null)
    )
}
