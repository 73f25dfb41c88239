/*
 * Selects the assistant, then navigates to its chat screen.
 */
package me.quanebex.rikkahub.ui.pages.home

import androidx.navigation.NavHostController
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.ui.pages.chat.ChatListVM

internal suspend fun navigateToAssistantChat(
    chatVm: ChatListVM,
    assistant: Assistant,
    repository: ConversationRepository,
    navController: NavHostController
) {
    chatVm.selectAssistant(assistant.id)
    // If the assistant has no stored conversation, a fresh random id is used, so the chat screen
    // still gets an id to open.
    val conversationId = repository.getFirstConversationMetaIdOfAssistant(assistant.id) ?: Uuid.random()
    navController.navigate(Screen.Chat(conversationId.toString()))
}
