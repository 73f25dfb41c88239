/*
 * A value being edited in a sheet or dialog: open() starts editing a copy, the sheet changes
 * currentState, confirm() hands it to the callback and closes, dismiss() drops it.
 */
package me.quanebex.rikkahub.ui.hooks

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue

class EditState<T>(private val onConfirm: (T) -> Unit) {
    var currentState by mutableStateOf<T?>(null)
    val isEditing: Boolean get() = currentState != null

    fun open(initial: T) {
        currentState = initial
    }

    fun confirm() {
        currentState?.let(onConfirm)
        dismiss()
    }

    fun dismiss() {
        currentState = null
    }
}

@Composable
fun <T> useEditState(onConfirm: (T) -> Unit): EditState<T> {
    val latest by rememberUpdatedState(onConfirm)
    return remember { EditState<T> { latest(it) } }
}
