/*
 * Restores a deleted lorebook by rebuilding the list from the settings snapshot taken at deletion
 * and passing it to SettingVM.updateSettings.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.data.datastore.Settings

internal class UndoLorebookDelete(
    private val vm: SettingVM,
    private val settings: Settings,
    private val index: Int,
    private val deletedLorebook: Lorebook,
) : () -> Unit {
    override fun invoke() {
        // The captured settings still hold the deleted lorebook, so drop it before reinserting
        val currentList = settings.lorebooks.filterNot { it.id == deletedLorebook.id }.toMutableList()
        // The index is capped at the list size: index 5 with two remaining lorebooks puts the
        // lorebook at position 2, the end of the list.
        currentList.add(index.coerceAtMost(currentList.size), deletedLorebook)
        vm.updateSettings(settings.copy(lorebooks = currentList))
    }
}
