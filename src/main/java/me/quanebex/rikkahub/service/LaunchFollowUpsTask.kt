/*
 * Starts follow-up work after a reply. Suggestion generation always runs, and auto-summarization
 * runs only for conversations not in call mode.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.data.datastore.Settings

class LaunchFollowUpsTask(
    private val service: ChatService,
    private val conversationId: Uuid,
    private val finalConv: Conversation,
    private val settings: Settings
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // launch returns at once, so invoke does not wait for either job; both run as children of
        // the given scope and are cancelled with it.
        scope.launch {
            GenerateSuggestionTask(service, conversationId, finalConv).invoke()
        }

        if (!service.callModeConversations.contains(conversationId)) {
            scope.launch {
                AutoSummarizeTask(service, conversationId, finalConv, settings).invoke()
            }
        }
    }
}
