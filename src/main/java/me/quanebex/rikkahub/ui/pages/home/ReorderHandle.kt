/*
 * Builds the drag handle for one item in a reorderable list. It must run inside a
 * ReorderableCollectionItemScope, because longPressDraggableHandle comes from that receiver.
 */
package me.quanebex.rikkahub.ui.pages.home

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Long-press handle that starts reordering, with haptic feedback on drag start and stop
@Composable
internal fun ReorderableCollectionItemScope.ReorderHandle(haptics: PremiumHaptics) {
    // Both callbacks are remembered per haptics instance, so the modifier keeps the same lambdas
    // across recompositions. The drag-start offset is ignored.
    val onDragStarted: (Offset) -> Unit = remember(haptics) { { _: Offset -> haptics.dragStartHaptics() } }
    val onDragStopped: () -> Unit = remember(haptics) { { haptics.dragStopHaptics() } }

    IconButton(
        onClick = { },
        modifier = Modifier.longPressDraggableHandle(onDragStarted = onDragStarted, onDragStopped = onDragStopped)
    ) { }
}
