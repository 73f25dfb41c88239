/*
 * Suspends while the pager animates to page index 1, the second page.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.pager.PagerState

internal suspend fun animatePagerToSecondPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(1)
}
