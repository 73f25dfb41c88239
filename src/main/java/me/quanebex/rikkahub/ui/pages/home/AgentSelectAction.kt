/*
 * A callback that, in the given coroutine scope, selects an assistant and then opens the chat
 * screen for one of that assistant's conversations, with navigation coming after the lookup.
 */
package me.quanebex.rikkahub.ui.pages.home

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.ui.pages.chat.ChatListVM

internal class AgentSelectAction(
    private val scope: CoroutineScope,
    private val chatVm: ChatListVM,
    private val assistant: Assistant,
    private val repo: ConversationRepository,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once. Selection, lookup and navigation then run later, in that order,
        // inside the coroutine.
        scope.launch {
            chatVm.selectAssistant(assistant.id)
            // Open the assistant's first conversation, or a new one if it has none
            val conversation = repo.getConversationsOfAssistant(assistant.id).firstOrNull()?.firstOrNull()
            val conversationId = conversation?.id ?: Uuid.random()
            // The conversation id is passed to the route as a string.
            navController.navigate(Screen.Chat(conversationId.toString()))
        }
    }
}
