/*
 * Animates the list to the item after modeIndex; modeIndex 2 scrolls to item 3.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToNextMode(
    lazyListState: LazyListState,
    modeIndex: Int,
) {
    lazyListState.animateScrollToItem(modeIndex + 1)
}
