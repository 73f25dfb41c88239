/*
 * Turns auto-follow back on after a user drag stops or is cancelled, but only once scrolling has
 * settled with the list at its end.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class CallTranscriptScrollCollector(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val autoFollow: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        if (value !is DragInteraction.Stop
            && value !is DragInteraction.Cancel
        ) return
        // The wait runs in a separate coroutine so emit returns at once and further interactions
        // keep being collected.
        scope.launch {
            // Suspends until scrolling, including any fling after the finger lifts, has stopped.
            snapshotFlow { listState.isScrollInProgress }.first { !it }
            if (!listState.canScrollForward) autoFollow.value = true
        }
    }
}
