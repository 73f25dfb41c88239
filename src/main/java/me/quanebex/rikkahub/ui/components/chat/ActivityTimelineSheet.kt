/*
 * Provides a small label badge, styled in labelSmall type, that marks a memory as deleted in the
 * activity timeline.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The text uses onErrorContainer, so it is only legible when the caller draws it on an
 * error-container surface.
 */
internal val memoryDeletedBadge: @Composable () -> Unit = {
  androidx.compose.material3.Text(modifier = Modifier.padding(
  horizontal = 8.dp,
  vertical = 2.dp
), text = androidx.compose.ui.res.stringResource(id = me.quanebex.rikkahub.R.string.chat_timeline_memory_deleted_badge), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onErrorContainer)
}
