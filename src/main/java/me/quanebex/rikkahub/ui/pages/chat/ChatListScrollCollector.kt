/*
 * Each emitted Unit scrolls the list to its first item with an animation, suspending until the
 * scroll ends.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.flow.FlowCollector

private class ChatListScrollCollector(
    private val chatListState: LazyListState,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        chatListState.animateScrollToItem(0)
    }
}
