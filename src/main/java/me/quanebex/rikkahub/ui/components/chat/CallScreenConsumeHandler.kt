/*
 * Consumes every pointer change it receives, so handlers that check isConsumed, such as the
 * minimize drag tracker, treat those changes as already handled.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object CallScreenConsumeHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                event.changes.forEach { it.consume() }
            }
        }
    }
}
