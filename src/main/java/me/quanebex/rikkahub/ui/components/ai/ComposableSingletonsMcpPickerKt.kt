/*
 * Supplies two fixed composable lambdas for an MCP picker: an icon body for a BoxScope and a
 * syncing indicator for an AnimatedVisibilityScope. Both are fields of a singleton object, so each
 * is created once, on first access.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Terminal
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearWavyProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R

object ComposableSingletonsMcpPickerKt {
    /**
     * This Terminal icon takes the picker title as its content description, so accessibility
     * services announce it.
     */
    internal val mcpTerminalIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Terminal,
            contentDescription = stringResource(R.string.mcp_picker_title),
        )
    }

    /**
     * Stacks a wavy linear progress bar above a bodyLarge syncing label. The two are centred, 4 dp
     * apart, with 4 dp vertical padding, and the enclosing visibility animation controls when they
     * appear.
     */
    internal val syncingIndicator: @Composable AnimatedVisibilityScope.() -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(vertical = 4.dp),
        ) {
            LinearWavyProgressIndicator()
            Text(
                text = stringResource(R.string.mcp_picker_syncing),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
