/*
 * On each call, records this row's index as the dragged one, plus the given offset and unlock
 * flag, in three shared states; ResetDragIfCurrent later clears the index and offset.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

internal class ToggleDragState(
    private val index: Int,
    private val draggingIndexState: MutableState<Int>,
    private val dragOffsetState: MutableState<Float>,
    private val isUnlockedState: MutableState<Boolean>
) : (Float, Boolean) -> Unit {
    override fun invoke(dragOffset: Float, isUnlocked: Boolean) {
        draggingIndexState.value = index
        dragOffsetState.value = dragOffset
        isUnlockedState.value = isUnlocked
    }
}
