/*
 * Scrolls the transcript list to its newest entry with an animated scroll.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun LazyListState.scrollTranscriptToLatest() {
    scrollToLatestBottom(smooth = true)
}
