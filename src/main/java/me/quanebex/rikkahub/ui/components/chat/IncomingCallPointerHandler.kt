/*
 * Swallows all touches over the incoming-call UI. An endless loop waits for each pointer event and
 * consumes every change, so nothing underneath reacts.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes every pointer event so touches don't reach the content below.
internal object IncomingCallPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // The loop ends only when the pointer-input coroutine is cancelled, for example when
            // the modifier leaves composition.
            while (true) {
                awaitPointerEvent().changes.forEach { inputChange -> inputChange.consume() }
            }
        }
    }
}
