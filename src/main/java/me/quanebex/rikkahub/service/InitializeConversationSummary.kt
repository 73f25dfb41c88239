/*
 * Forces both a summary and a refresh for the conversation with the given id.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

internal suspend fun ChatService.initializeConversationSummary(oldId: Uuid) {
    summarizeAndRefresh(conversationId = oldId, forceSummary = true, forceRefresh = true)
}
