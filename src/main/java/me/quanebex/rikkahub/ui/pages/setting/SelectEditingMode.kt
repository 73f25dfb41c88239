/*
 * Callback that makes the captured mode the one being edited by storing it in the shared editing
 * state.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.core.data.model.Mode

internal class SelectEditingMode(
    private val mode: Mode,
    private val editingModeState: MutableState<Mode?>
) : () -> Unit {
    override fun invoke() {
        editingModeState.value = mode
    }
}
