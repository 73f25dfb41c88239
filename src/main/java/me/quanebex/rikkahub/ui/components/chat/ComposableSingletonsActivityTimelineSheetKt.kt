/*
 * Holds fixed composable lambdas for the activity timeline sheet's texts: the cancel, delete and
 * save labels, the delete and edit dialog titles, and a memory-deleted badge. Each one is stored
 * once in an object val, so callers share one instance instead of building a new lambda. Every
 * lambda reads its text from string resources when it is composed.
 */
@file:Suppress("ktlint:standard:property-naming")

package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R

internal object ComposableSingletonsActivityTimelineSheetKt {
    /**
     * The RowScope receiver matches the content slot of a button.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.chat_timeline_cancel))
        }

    /**
     * Shows the same text as cancelLabel but is a separate instance.
     */
    internal val secondCancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.chat_timeline_cancel))
        }

    /**
     * The onErrorContainer text color is meant to sit on an errorContainer background.
     */
    internal val memoryDeletedBadge: @Composable () -> Unit =
        {
            Text(
                text = stringResource(R.string.chat_timeline_memory_deleted_badge),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onErrorContainer,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }

    internal val deleteLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.chat_timeline_action_delete))
        }

    internal val saveLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.chat_timeline_save))
        }

    /**
     * This lambda has no receiver, so it fits a title slot rather than a button row.
     */
    internal val deleteDialogTitle: @Composable () -> Unit =
        {
            Text(text = stringResource(R.string.chat_timeline_delete_title))
        }

    internal val editDialogTitle: @Composable () -> Unit =
        {
            Text(text = stringResource(R.string.chat_timeline_edit_title))
        }
}
