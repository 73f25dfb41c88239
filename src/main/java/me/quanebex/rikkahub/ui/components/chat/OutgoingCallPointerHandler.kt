/*
 * Blocks pointer input behind the outgoing-call UI by consuming each change of every event, in the
 * same way as the incoming-call handler.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes every pointer event so touches don't reach the content below.
private object OutgoingCallPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                // This suspends until the next event; cancelling the input coroutine ends the loop
                // here.
                val event = awaitPointerEvent()
                event.changes.forEach { it.consume() }
            }
        }
    }
}
