package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.ui.input.pointer.PointerInputEventHandler

// Consumes every pointer event so touches never reach the content underneath.
@Suppress("unused")
private val ConsumeAllPointerEvents = PointerInputEventHandler {
    awaitPointerEventScope {
        while (true) {
            // Loops until the input coroutine is cancelled. Moves and presses are both consumed.
            awaitPointerEvent().changes.forEach { it.consume() }
        }
    }
}
