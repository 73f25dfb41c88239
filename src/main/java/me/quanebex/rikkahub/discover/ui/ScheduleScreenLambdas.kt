/*
 * Top-level composable lambdas provide the fixed labels and icons for the schedule screen's slots.
 * Each is a top-level val, so it is created once and the same lambda object is handed to every
 * caller. Text comes from app string resources, or from framework strings for OK and Cancel.
 * Lambdas with a RowScope receiver fit slots that expect one, such as Material button content.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.discover.R

internal val scheduleAllTasksLabel: @Composable () -> Unit = {
    androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.discover_schedule_all_tasks))
}

/**
 * A null contentDescription marks the arrow as decorative, so any accessible label must come from
 * the enclosing clickable element.
 */
internal val scheduleBackIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = null
    )
}

/**
 * Draws nothing, for slots that require content where none should appear.
 */
internal val scheduleEmptyContent: @Composable () -> Unit = {
}

internal val scheduleAddIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Rounded.Add, contentDescription = null)
}

/**
 * The RowScope receiver lets it be passed straight to row-scoped content slots, and labelMedium
 * keeps the text smaller than body text.
 */
internal val scheduleOptimizationActionLabel: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text(
        text = androidx.compose.ui.res.stringResource(R.string.auto_task_optimization_action),
        style = androidx.compose.material3.MaterialTheme.typography.labelMedium
    )
}

/**
 * Tints the icon with the theme's error color at 60% alpha, which softens the warning color.
 */
internal val scheduleDeleteIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Rounded.Delete,
        contentDescription = null,
        tint = androidx.compose.material3.MaterialTheme.colorScheme.error.copy(alpha = 0.6f)
    )
}

/**
 * Uses the framework's android.R string, so the text comes from the system's translations rather
 * than the app's resources.
 */
internal val scheduleOkLabel: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(android.R.string.ok))
}

internal val scheduleCancelLabel: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(android.R.string.cancel))
}

internal val scheduleInputHint: @Composable () -> Unit = {
    androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.discover_schedule_input_hint))
}

/**
 * Forces 18.dp, smaller than the Material icon default of 24.dp, for tighter layouts; otherwise it
 * matches scheduleDeleteIcon without the error tint.
 */
internal val scheduleSmallDeleteIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Rounded.Delete,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.size(18.dp)
    )
}
