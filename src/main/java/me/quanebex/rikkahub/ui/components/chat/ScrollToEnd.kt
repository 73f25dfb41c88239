/*
 * Animates a scroll state to its maximum offset, the end of the content.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.ScrollState

@Suppress("unused")
private suspend fun ScrollState.scrollToEnd() {
    animateScrollTo(maxValue)
}
