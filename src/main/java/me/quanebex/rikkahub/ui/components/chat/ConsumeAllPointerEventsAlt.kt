package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.ui.input.pointer.PointerInputEventHandler

// Consumes every pointer event so touches never reach the content underneath.
@Suppress("unused")
private val ConsumeAllPointerEventsAlt = PointerInputEventHandler {
    awaitPointerEventScope {
        while (true) {
            // Consuming every change marks it handled for any other pointer handler.
            awaitPointerEvent().changes.forEach { it.consume() }
        }
    }
}
