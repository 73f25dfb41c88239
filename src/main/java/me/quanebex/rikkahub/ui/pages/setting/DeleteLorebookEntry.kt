/*
 * Removes one entry from a lorebook and saves the result through updateLorebook. It then shows a
 * toast whose undo action puts the entry back at its old position.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context

import androidx.compose.runtime.State

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastAction

internal class DeleteLorebookEntry(
    private val entry: LorebookEntry,
    private val lorebook: Lorebook,
    private val toaster: AppToasterState,
    private val context: Context,
    private val vm: SettingVM,
    private val settings: State<Settings>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // Filtering by id removes every entry with that id, not only the one at index.
        val updated = lorebook.entries.filter { it.id != entry.id }
        updateLorebook(vm, settings, lorebook, lorebook.copy(entries = updated))
        toaster.show(
            message = context.getString(
                R.string.lorebook_entry_deleted,
                entry.name.ifEmpty { context.getString(R.string.lorebook_entry_unnamed) }
            ),
            action = ToastAction(
                label = context.getString(R.string.undo),
                onClick = {
                    // Built from the list without the entry, so the entry is not there twice.
                    val restored = updated.toMutableList().apply {
                        // coerceAtMost keeps the insert within range. For example, index 5 with 3
                        // entries left appends the entry at position 3.
                        add(index.coerceAtMost(size), entry)
                    }
                    updateLorebook(vm, settings, lorebook, lorebook.copy(entries = restored))
                },
            ),
        )
    }
}
