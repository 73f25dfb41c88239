/*
 * Holds one fixed composable lambda that draws a warning icon tinted with the theme's error
 * colour, read from MaterialTheme at each composition; its null content description marks it
 * decorative.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$AssistantToolsSubPageKt` {
    internal val `lambda$99445135`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Warning,
            tint = MaterialTheme.colorScheme.error,
            contentDescription = null
        )
    }
}
