/*
 * Asks ChatService to summarize and refresh the old conversation, with both boolean flags set to
 * true.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

class SummarizeOldConversationTask(
    private val service: ChatService,
    private val oldId: Uuid
) {

    suspend operator fun invoke() {
        service.summarizeAndRefresh(oldId, true, true)
    }
}
