package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/**
 * Puts the shared drag state back to no item and a 0f offset, but only for the row at index.
 */
internal class DragReset(
    private val index: Int,
    private val draggingIndexState: MutableState<Int>,
    private val dragOffsetState: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // Only clear the drag state if this item is the one being dragged; -1 means no item
        if (draggingIndexState.value == index) {
            draggingIndexState.value = -1
            dragOffsetState.floatValue = 0f
        }
    }
}
