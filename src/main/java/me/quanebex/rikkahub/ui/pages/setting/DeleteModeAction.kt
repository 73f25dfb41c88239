/*
 * Deletes one mode from the settings and offers an undo through a toast. On invoke it writes the
 * filtered mode list through the view model, then shows a message whose undo action,
 * UndoDeleteMode, puts the same mode back at the remembered index.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import androidx.compose.runtime.State
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Mode
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastAction

internal class DeleteModeAction(
    private val mode: Mode,
    private val vm: SettingVM,
    private val toaster: AppToasterState,
    private val context: Context,
    private val settingsState: State<Settings>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val currentSettings = settingsState.value
        // Drops every mode sharing the deleted mode's id, so all duplicates by id are removed
        // together.
        vm.updateSettings(
            currentSettings.copy(
                modes = settingsState.value.modes.filter { it.id != mode.id }
            )
        )

        toaster.show(
            message = context.getString(
                R.string.modes_page_deleted,
                mode.name.ifEmpty { context.getString(R.string.modes_page_unnamed) }
            ),
            action = ToastAction(
                label = context.getString(R.string.undo),
                onClick = UndoDeleteMode(vm, settingsState, index, mode)
            )
        )
    }
}
