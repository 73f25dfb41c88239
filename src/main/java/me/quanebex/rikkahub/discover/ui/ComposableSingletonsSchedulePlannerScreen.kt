/*
 * Supplies fixed composable lambdas for the schedule planner's icons and text labels. Each is
 * created once and held as a property, so every use gets the same instance. Lambdas with a
 * RowScope receiver fit row-content slots such as button bodies, and the rest fit plain slots.
 * None holds state, and each text is read from resources when composed, so it follows the current
 * locale.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CalendarToday
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.discover.R

/**
 * Stateless composable lambdas shared by the schedule planner screen.
 */
object ComposableSingletonsSchedulePlannerScreen {
    /**
     * Drawn at 20dp in the theme's primary colour; a null description marks it as decorative for
     * accessibility services.
     */
    internal val calendarIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.CalendarToday,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    internal val eventNameHint: @Composable () -> Unit = {
        Text(text = stringResource(R.string.schedule_event_name_hint))
    }

    internal val overlapTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.schedule_event_overlap_title))
    }

    internal val overlapConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.schedule_event_overlap_confirm))
    }

    /**
     * Reads the platform's own cancel string rather than one from this module.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(android.R.string.cancel))
    }

    /**
     * Keeps the icon's default size and tint, leaving any accessible label to the surrounding
     * control.
     */
    internal val addIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Add, contentDescription = null)
    }

    internal val overlapMessage: @Composable () -> Unit = {
        Text(text = stringResource(R.string.schedule_event_overlap_message))
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.schedule_event_save))
    }

    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.schedule_event_delete_title))
    }
}
