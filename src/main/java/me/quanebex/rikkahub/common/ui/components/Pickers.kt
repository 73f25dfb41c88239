/*
 * Wraps the Material 3 date and time pickers in dialogs that share the app's dialog shape and
 * surfaceContainerHigh background. Each caller owns the picker state, so the chosen date or time
 * is read from that state, typically in onConfirm. The dialogs stay visible for as long as they
 * are composed, so the caller hides them from onConfirm and onDismissRequest.
 */
package me.quanebex.rikkahub.common.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * Shows the DatePicker inside DatePickerDialog, which holds the confirm button and the optional
 * dismiss button.
 */
@Composable
fun EvoliaDatePickerDialog(
    state: DatePickerState,
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
    confirmText: String,
    dismissText: String? = null,
) {
    DatePickerDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onConfirm, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)) {
                Text(confirmText)
            }
        },
        dismissButton = if (dismissText != null) {
            {
                TextButton(onClick = onDismissRequest, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurfaceVariant)) {
                    Text(dismissText)
                }
            }
        } else null,
        shape = AppShapes.dialog,
        colors = DatePickerDefaults.colors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        ),
    ) {
        DatePicker(state = state)
    }
}

/**
 * Shows the TimePicker in the text slot of an AlertDialog, because there is no dedicated time
 * picker dialog here, with the same button rules as the date dialog.
 */
@Composable
fun EvoliaTimePickerDialog(
    state: TimePickerState,
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
    confirmText: String,
    title: String? = null,
    dismissText: String? = null,
) {
    // Theme colours are read once so they can be passed as the dialog's container and content
    // colours: onSurface for the title, onSurfaceVariant for the picker area.
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant
    val onSurface = MaterialTheme.colorScheme.onSurface
    val surfaceContainerHigh = MaterialTheme.colorScheme.surfaceContainerHigh
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = if (title != null) {
            {
                Text(title)
            }
        } else null,
        text = {
            TimePicker(state = state)
        },
        confirmButton = {
            TextButton(onClick = onConfirm, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)) {
                Text(confirmText)
            }
        },
        dismissButton = if (dismissText != null) {
            {
                TextButton(onClick = onDismissRequest, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurfaceVariant)) {
                    Text(dismissText)
                }
            }
        } else null,
        shape = AppShapes.dialog,
        containerColor = surfaceContainerHigh,
        titleContentColor = onSurface,
        textContentColor = onSurfaceVariant,
    )
}
