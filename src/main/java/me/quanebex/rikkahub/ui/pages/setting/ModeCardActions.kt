/*
 * Draws the row's action button, whose long press starts a reorder drag in the enclosing
 * reorderable item scope and fires haptic callbacks when the drag starts and stops.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class ModeCardActions(
    private val scope: ReorderableCollectionItemScope,
    private val haptics: PremiumHaptics,
) {
    @Composable
    operator fun invoke() {
        val handleClick = remember { ModeCardIconClick() }
        // The haptic callbacks are remembered with haptics as the key, so recomposition hands the
        // modifier the same instances until haptics changes.
        val onDragStarted = remember(haptics) { HapticDragStartCallback(haptics) }
        val onDragStopped = remember(haptics) { HapticDragStopCallback(haptics) }

        IconButton(
            onClick = handleClick,
            modifier = with(scope) {
                Modifier.longPressDraggableHandle(
                    onDragStarted = onDragStarted,
                    onDragStopped = onDragStopped,
                )
            },
            content = {},
        )
    }
}
