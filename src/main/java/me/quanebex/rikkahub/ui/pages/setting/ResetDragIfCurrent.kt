/*
 * Clears the shared drag state only while this row's index is still the dragged one; -1 then marks
 * that no row is dragging, and the offset returns to 0.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

internal class ResetDragIfCurrent(
    private val index: Int,
    private val draggingIndexState: MutableState<Int>,
    private val dragOffsetState: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        if (draggingIndexState.value == index) {
            draggingIndexState.value = -1
            dragOffsetState.value = 0f
        }
    }
}
