/*
 * Suspends while the pager animates back to page index 0.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.pager.PagerState

internal suspend fun animatePagerToFirstPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(0)
}
