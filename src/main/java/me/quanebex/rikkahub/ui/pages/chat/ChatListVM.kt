/*
 * The chat list of the home page: the last message of each assistant's latest conversation, and
 * picking the assistant a chat opens with.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore

class ChatListVM(
    private val settingsStore: SettingsStore,
    private val conversationRepo: ConversationRepository,
) : ViewModel() {
    /** Assistant id to the text of the newest message of its most recently updated conversation. */
    val assistantsLastMessages: StateFlow<Map<Uuid, String>> = conversationRepo.getAllConversations()
        .map { conversations ->
            val latest = conversations.groupBy { it.assistantId }.values.map { list -> list.maxBy { it.updateAt } }
            conversationRepo.fetchFullConversations(latest).associate { conversation ->
                conversation.assistantId to (conversation.currentMessages.lastOrNull()?.toContentText() ?: "")
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    suspend fun selectAssistant(assistantId: Uuid) {
        settingsStore.update { it.copy(assistantId = assistantId) }
    }
}
