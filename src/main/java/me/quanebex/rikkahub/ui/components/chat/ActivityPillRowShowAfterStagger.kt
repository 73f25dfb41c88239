/*
 * Reveals one item after a delay that grows with its index, only when the shared gate flag is
 * already set.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun showAfterStagger(
    index: Int,
    othersCanAppear: MutableState<Boolean>,
    visible: MutableState<Boolean>,
) {
    if (othersCanAppear.value) {
        // Index 3 waits 150 ms.
        val staggerDelay = index * 50L
        delay(staggerDelay)
        visible.value = true
    }
}
