/*
 * Holds one shared composable lambda for the assistant tools sub-page that draws a warning icon.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$AssistantToolsSubPageKt` {
    /**
     * The tint is read from MaterialTheme when composed, so it follows the active colour scheme's
     * error colour.
     */
    internal val `lambda$526714864`: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.Warning,
            null,
            tint = MaterialTheme.colorScheme.error,
        )
    }
}
