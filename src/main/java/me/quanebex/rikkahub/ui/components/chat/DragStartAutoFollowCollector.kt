/*
 * Collects interaction events and turns the auto-follow flag off when a drag begins; every other
 * interaction leaves it unchanged, and this collector never turns it back on.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class DragStartAutoFollowCollector(
    private val autoFollow: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        if (value is DragInteraction.Start) {
            autoFollow.value = false
        }
    }
}
