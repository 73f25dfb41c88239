/*
 * Keeps one close-icon composable for the playlist sheet in a singleton object, so every queue row
 * shares the same instance.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object PlaylistSheetSingletons {
    /**
     * The tint is looked up in the colour scheme at composition, so it follows theme changes.
     */
    val removeFromQueueIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "从队列移除",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
