/*
 * Renders one draggable entry of the other-agents list. It takes the assistant at the given index
 * of items and computes its position from otherAgents' size. It then wraps OtherAgentRow in a
 * ReorderableItem so the row can be dragged. The drag flag is passed down together with the view
 * models, toaster, context, navigation and haptics.
 */
package me.quanebex.rikkahub.ui.pages.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM
import me.quanebex.rikkahub.ui.pages.chat.ChatListVM
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

class AgentListOtherItem(
    private val items: List<Assistant>,
    private val otherAgents: List<Assistant>,
    private val reorderableState: ReorderableLazyListState,
    private val vm: AssistantVM,
    private val toaster: AppToasterState,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val chatVm: ChatListVM,
    private val conversationRepo: ConversationRepository,
    private val navController: NavHostController,
    private val lastMessages: State<*>,
    private val haptics: PremiumHaptics
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The assistant is read from items, while the position below is judged against
        // otherAgents, so the same index is used with both lists.
        val assistant = items[index]
        // With two other agents, index 0 gives FIRST and index 1 gives LAST; a single agent is
        // ONLY.
        val itemPosition = when {
            otherAgents.size == 1 -> ItemPosition.ONLY

            index == 0 -> ItemPosition.FIRST

            index == otherAgents.lastIndex -> ItemPosition.LAST

            else -> ItemPosition.MIDDLE
        }
        // ReorderableItem identifies the row by assistant.id, which must match the key the lazy
        // list gives this item for the reorder state to track it; isDragging is true while this
        // row is being moved.
        scope.ReorderableItem(reorderableState, assistant.id) { isDragging ->
            OtherAgentRow(
                vm,
                assistant,
                toaster,
                context,
                itemPosition,
                coroutineScope,
                chatVm,
                conversationRepo,
                navController,
                lastMessages,
                haptics,
                isDragging
            )
        }
    }
}
