/*
 * Draws the drag handle for a reorderable service row: a menu icon button whose click does
 * nothing, while a long press on it starts a reorder drag through the reorderable library's handle
 * modifier.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class ServiceItemHandle(
    private val scope: ReorderableCollectionItemScope,
    private val haptics: PremiumHaptics,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = remember { EmptyAction },
            modifier = with(scope) {
                // Pop plays when a drag starts and Thud when it stops; both callbacks are
                // remembered per haptics instance.
                Modifier.longPressDraggableHandle(
                    onDragStarted = remember(haptics) { PopHapticOnDrag(haptics) },
                    onDragStopped = remember(haptics) { ThudHapticAction(haptics) }
                )
            },
            content = { Icon(Icons.Default.Menu, contentDescription = null) }
        )
    }
}
