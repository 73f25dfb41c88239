/*
 * Writes this item's index, its current drag offset and the unlocked flag into shared state.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

private class UpdateDragState(
    private val index: Int,
    private val draggingIndex: MutableState<Int>,
    private val dragOffset: MutableState<Float>,
    private val isUnlocked: MutableState<Boolean>,
) : (Float, Boolean) -> Unit {
    override fun invoke(offset: Float, unlocked: Boolean) {
        // ResetDragState clears these values only while draggingIndex still equals this index.
        draggingIndex.value = index
        dragOffset.value = offset
        isUnlocked.value = unlocked
    }
}
