/*
 * Draws an empty icon button that works as a long-press drag handle for an item in a reorderable
 * list. It plays a haptic when a drag starts and another when it stops.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

import sh.calvin.reorderable.ReorderableCollectionItemScope

private class DragHandleContent(
    private val isFiltering: Boolean,
    private val scope: ReorderableCollectionItemScope,
    private val haptics: PremiumHaptics,
) {
    @Composable operator fun invoke() {
        // No handle is drawn while filtering, so no drag can start from here then.
        if (!isFiltering) {
            IconButton(
                modifier = with(scope) {
                    Modifier.longPressDraggableHandle(
                        onDragStarted = { haptics.perform(HapticPattern.Pop) },
                        onDragStopped = { haptics.perform(HapticPattern.Thud) },
                    )
                },
                onClick = {},
            ) {}
        }
    }
}
