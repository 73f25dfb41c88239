/*
 * Ends a row's drag by resetting the shared dragging index to -1 and the offset to 0, but only if
 * this row is the dragged one.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

internal class ResetDragAction(
    private val index: Int,
    private val draggingIndex: MutableState<Int>,
    private val dragOffset: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        if (draggingIndex.value == index) {
            draggingIndex.value = -1
            dragOffset.value = 0f
        }
    }
}
