/*
 * Renders one entry of the main agent list inside a lazy list. It takes the assistant at the given
 * index of filteredAgents and works out the entry's position within the group. It then wraps
 * MainAgentRow in PhysicsSwipeToDelete. The coroutine scope, view model, repository, navigation
 * controller and last-message state are stored at construction and handed through to the row.
 */
package me.quanebex.rikkahub.ui.pages.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.components.ui.PhysicsSwipeToDelete
import me.quanebex.rikkahub.ui.pages.chat.ChatListVM

/**
 * Built once with the lists and collaborators the row needs, then invoked with a LazyItemScope and
 * an index for each item.
 */
class AgentListMainItem(
    private val filteredAgents: List<Assistant>,
    private val mainAgents: List<Assistant>,
    private val coroutineScope: CoroutineScope,
    private val vm: ChatListVM,
    private val conversationRepo: ConversationRepository,
    private val navController: NavHostController,
    private val lastMessages: State<*>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val assistant = filteredAgents[index]
        // Position is computed from filteredAgents' size, the list being shown. With three agents,
        // indexes 0, 1 and 2 give FIRST, MIDDLE and LAST. A single agent is ONLY, even at index 0.
        val itemPosition = when {
            filteredAgents.size == 1 -> ItemPosition.ONLY

            index == 0 -> ItemPosition.FIRST

            index == filteredAgents.lastIndex -> ItemPosition.LAST

            else -> ItemPosition.MIDDLE
        }
        // remember keeps a single empty lambda instance across recompositions rather than creating
        // a new one on every call.
        PhysicsSwipeToDelete(
            Modifier.fillMaxWidth(),
            remember { {} },
            false,
            itemPosition,
            24.dp,
        ) {
            // lastMessages arrives as an untyped State and is passed to the row without being read
            // at this level.
            MainAgentRow(assistant, coroutineScope, vm, conversationRepo, navController, lastMessages)
        }
    }
}
