/*
 * Holds fixed composable lambdas for the printer settings page: a back button, 20 dp icons, a help
 * card, and labels for the auto-print and energy dialogs. Each one is a top-level value, so it is
 * built once and callers pass the same instance into slots. The help card nests helpColumn inside
 * the Surface that helpItem draws. The text lambdas call stringResource when they are composed, so
 * they follow the current locale. None of these lambdas share state, and they can be called in any
 * order.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material.icons.rounded.RemoveCircleOutline
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

/**
 * Calls BackButton with no arguments, so its defaults apply.
 */
internal val backButton: @Composable () -> Unit = {
    BackButton()
}

/**
 * Every icon here has a null contentDescription, so accessibility services skip it and the label
 * beside it must carry the meaning. Each icon is drawn at a fixed 20 dp.
 */
internal val printIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Print,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

internal val refreshIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Refresh,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

/**
 * Draws the same Print image at the same size as printIcon and printIcon_2, but as a separate
 * value.
 */
internal val printIcon_1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Print,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

internal val printerRemoveIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.RemoveCircleOutline,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

internal val printIcon_2: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Print,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

internal val addIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Add,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

/**
 * Shows a titleSmall title over a bodySmall body. The 16 dp inner padding is the only space
 * between the text and the edge of the Surface.
 */
internal val helpColumn: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        Text(
            text = stringResource(R.string.printer_page_help_title),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface
        )
        // This Spacer has no size of its own, so its 4 dp top padding makes a 4 dp gap between the
        // two texts.
        Spacer(modifier = Modifier.padding(top = 4.dp))
        Text(
            text = stringResource(R.string.printer_page_help_content),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Its LazyItemScope receiver lets it be passed straight in as a lazy list item. The outer 16 dp
 * margin plus helpColumn's 16 dp padding places the text 32 dp from the screen edge. The Surface
 * uses surfaceVariant at 0.5 alpha, so the background shows through.
 */
internal val helpItem: @Composable LazyItemScope.() -> Unit = {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        content = helpColumn
    )
}

/**
 * Its RowScope receiver fits a button's content slot. Primary colour marks the enable action,
 * while cancel uses onSurfaceVariant.
 */
internal val enableText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.printer_page_auto_print_confirm_enable),
        color = MaterialTheme.colorScheme.primary
    )
}

internal val cancelText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.printer_page_auto_print_confirm_cancel),
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * The title and message lambdas have no receiver, so they fit slots that take a plain composable.
 */
internal val titleText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.printer_page_auto_print_confirm_title))
}

internal val messageText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.printer_page_auto_print_confirm_message))
}

/**
 * Confirm label for the energy dialog, coloured like the auto-print pair: primary for confirm,
 * onSurfaceVariant for cancel.
 */
internal val confirmText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.printer_energy_dialog_confirm),
        color = MaterialTheme.colorScheme.primary
    )
}

internal val cancelDialogText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.printer_energy_dialog_cancel),
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val customTitleText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.printer_energy_custom_title))
}
