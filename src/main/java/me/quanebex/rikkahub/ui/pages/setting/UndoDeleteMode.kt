/*
 * Restores a deleted mode into the settings as they are at undo time, so edits made since the
 * deletion are kept.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.State
import me.quanebex.rikkahub.core.data.model.Mode
import me.quanebex.rikkahub.data.datastore.Settings

internal class UndoDeleteMode(
    private val vm: SettingVM,
    private val settingsState: State<Settings>,
    private val index: Int,
    private val deletedMode: Mode
) : () -> Unit {
    override fun invoke() {
        val currentSettings = settingsState.value
        val newModes = settingsState.value.modes.toMutableList()
        // Clamps to the list end if it shrank: index 5 with 3 modes left inserts at 3, which
        // appends.
        val insertIndex = index.coerceAtMost(newModes.size)
        newModes.add(insertIndex, deletedMode)
        vm.updateSettings(
            currentSettings.copy(modes = newModes)
        )
    }
}
