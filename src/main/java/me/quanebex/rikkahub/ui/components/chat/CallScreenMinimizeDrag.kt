/*
 * Adds up horizontal movement from pointer events that reach the final pass into caller-owned
 * state and checks the total when a pointer lifts, looping until its coroutine is cancelled.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.dp

// Minimizes the call screen when a pointer is released after dragging left by more than 80dp.
internal suspend fun AwaitPointerEventScope.trackDragToMinimize(
    onMinimize: () -> Unit,
    dragTotalX: MutableState<Float>,
) {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Final)
        event.changes.forEach { change ->
            if (change.isConsumed) {
                // A consumed change means another handler claimed the gesture, so the running
                // total is discarded.
                dragTotalX.value = 0.dp.toPx();
                return@forEach
            }

            if (change.pressed) {
                dragTotalX.value += change.positionChange().x
            } else {
                // Example: moves of -50px then -60px total -110px; at density 1 the threshold is
                // -80px, so release minimizes.
                if (dragTotalX.value < 0.dp.toPx() - 80.dp.toPx()) {
                    onMinimize()
                }
                dragTotalX.value = 0.dp.toPx()
            }
        }
    }
}
