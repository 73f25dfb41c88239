/*
 * Builds the row for the swipeable, reorderable assistant list. Besides tap-to-open, it supplies
 * AgentItem with a delete action and a drag handle. Deleting writes a copy of the settings, minus
 * this assistant, back through AssistantVM.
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
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM
import me.quanebex.rikkahub.ui.pages.chat.ChatListVM
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
internal fun AgentListSwipeContent(
    shape: Shape,
    assistant: Assistant,
    scope: CoroutineScope,
    chatVm: ChatListVM,
    repository: ConversationRepository,
    navController: NavHostController,
    assistantVm: AssistantVM,
    lastMessages: State<Map<Uuid, String>>,
    reorderScope: ReorderableCollectionItemScope,
    haptics: PremiumHaptics,
) {
    // Same fallback as the plain row: a missing map entry becomes an empty string.
    val lastMessage = lastMessages.value[assistant.id] ?: ""
    // Tapping selects the assistant and opens its first or a new conversation, launched in the
    // caller's scope.
    val onClick: () -> Unit = remember(scope, chatVm, assistant, repository, navController) {
        { scope.launch { navigateToAssistantChat(chatVm, assistant, repository, navController) } }
    }
    // Settings are read when the lambda runs, not when it is built, so the filter sees the current
    // assistant list.
    val onDelete: () -> Unit = remember(assistantVm, assistant) {
        {
            // Removes every entry with a matching id. If none matches, an equal list is written
            // back. This action does no count check of its own.
            assistantVm.updateSettings(
                assistantVm.settings.value.copy(
                    assistants = assistantVm.settings.value.assistants.filterNot { it.id == assistant.id }
                )
            )
        }
    }
    AgentItem(
        assistant = assistant,
        lastMessage = lastMessage,
        onDelete = onDelete,
        onClick = onClick,
        dragHandle = { reorderScope.ReorderHandle(haptics) }
    )
}
