/*
 * Holds a flag true from the first finger down until every finger is lifted, counting touches even
 * when another handler already consumed them.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.trackUserTouching(
    userTouching: MutableState<Boolean>
) {
    awaitFirstDown(requireUnconsumed = false)
    userTouching.value = true
    try {
        while (awaitPointerEvent().changes.any { it.pressed }) {
            // wait until all fingers are lifted
        }
    } finally {
        // Clearing the flag in finally also resets it if the gesture is cancelled.
        userTouching.value = false
    }
}
