/*
 * Writes this entry into the shared state, which marks it as the entry being edited.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

import me.quanebex.rikkahub.core.data.model.LorebookEntry

private class SetEditingEntry(
    private val entry: LorebookEntry,
    private val editingEntry: MutableState<LorebookEntry?>,
) : () -> Unit {
    override fun invoke() {
        editingEntry.value = entry
    }
}
