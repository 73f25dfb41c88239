/*
 * Removes one lorebook from the settings and shows a toast with an undo action. invoke filters it
 * out by id from the captured Settings snapshot and sends the copy to SettingVM.updateSettings. It
 * then builds the toast's Undo from that same snapshot, the index and the lorebook.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastAction

internal class DeleteLorebookAction(
    private val lorebook: Lorebook,
    private val vm: SettingVM,
    private val settings: Settings,
    private val toaster: AppToasterState,
    private val context: Context,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        vm.updateSettings(
            settings.copy(
                lorebooks = settings.lorebooks.filterNot { it.id == lorebook.id }
            )
        )
        // A blank name falls back to the unnamed-lorebook string in the toast message.
        val deletedName = lorebook.name.ifEmpty { context.getString(R.string.lorebooks_page_unnamed) }
        toaster.show(
            message = context.getString(R.string.lorebooks_page_deleted, deletedName),
            action = ToastAction(
                label = context.getString(R.string.undo),
                onClick = UndoLorebookDelete(vm, settings, index, lorebook)
            )
        )
    }
}
