/*
 * Deletes every conversation, chat segment and chat episode of one assistant, passing its id as a
 * string to each DAO in turn.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
internal suspend fun ConversationRepository.clearConversationsAndSegmentMemory(assistantId: Uuid) {
    conversationDAO.deleteConversationsByAssistant(assistantId.toString())
    chatSegmentDAO.deleteSegmentsByAssistant(assistantId.toString())
    chatEpisodeDAO.deleteEpisodesOfAssistant(assistantId.toString())
}
