/*
 * Clears the shared drag index and drag offset, but only when this item is the one being dragged.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

private class ResetDragState(
    private val index: Int,
    private val draggingIndex: MutableState<Int>,
    private val dragOffset: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        // This check stops a callback from another item from clearing the current drag.
        if (draggingIndex.value == index) {
            // -1 marks that no item is being dragged
            draggingIndex.value = -1
            dragOffset.value = 0f
        }
    }
}
