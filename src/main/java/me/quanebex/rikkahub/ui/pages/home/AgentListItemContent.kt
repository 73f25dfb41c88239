/*
 * Renders one assistant row, showing its last message from the shared map. Tapping the row
 * launches the suspend navigateToAssistantChat in the caller's coroutine scope, which selects the
 * assistant and opens its chat.
 */
package me.quanebex.rikkahub.ui.pages.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Shape
import androidx.navigation.NavHostController
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.ui.pages.chat.ChatListVM

@Composable
internal fun AgentListItemContent(
    shape: Shape,
    assistant: Assistant,
    scope: CoroutineScope,
    chatVm: ChatListVM,
    repository: ConversationRepository,
    navController: NavHostController,
    lastMessages: State<Map<Uuid, String>>,
) {
    // Assistants with no entry in the map show an empty string rather than null.
    val lastMessage = lastMessages.value[assistant.id] ?: ""
    // The lambda is remembered on the objects it captures, so recompositions that change only
    // lastMessages reuse the same click handler.
    val onClick: () -> Unit = remember(scope, chatVm, assistant, repository, navController) {
        { scope.launch { navigateToAssistantChat(chatVm, assistant, repository, navController) } }
    }
    AgentItem(assistant, lastMessage, onClick)
}
