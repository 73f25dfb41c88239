/*
 * Sets the shared gate flag to true after waiting 100 ms.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun showOthersAfterDelay(
    othersCanAppear: MutableState<Boolean>,
) {
    delay(100)
    othersCanAppear.value = true
}
