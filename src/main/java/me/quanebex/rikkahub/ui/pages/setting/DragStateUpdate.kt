/*
 * Records a drag on the row at index into shared state: which row is dragged, its offset and
 * whether it is unlocked, which the neighbouring rows read.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

internal class DragStateUpdate(
    private val index: Int,
    private val draggingIndex: MutableState<Int>,
    private val dragOffset: MutableState<Float>,
    private val isUnlocked: MutableState<Boolean>,
) : (Float, Boolean) -> Unit {
    override fun invoke(offset: Float, unlocked: Boolean) {
        draggingIndex.value = index
        dragOffset.value = offset
        isUnlocked.value = unlocked
    }
}
