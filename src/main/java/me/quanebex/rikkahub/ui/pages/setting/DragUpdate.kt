/*
 * Drag callback for the row at index: it records that row as the one being dragged, stores the
 * vertical offset, and sets the unlocked flag from showDeleteAction.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class DragUpdate(
    private val index: Int,
    private val draggingIndexState: MutableState<Int>,
    private val dragOffsetState: MutableFloatState,
    private val isUnlockedState: MutableState<Boolean>,
) : (Float, Boolean) -> Unit {
    override fun invoke(offsetY: Float, showDeleteAction: Boolean) {
        draggingIndexState.value = index
        dragOffsetState.floatValue = offsetY
        isUnlockedState.value = showDeleteAction
    }
}
