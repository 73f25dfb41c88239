package me.quanebex.rikkahub.service

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlin.uuid.Uuid

/**
 * This is private to this file, so other files in the package cannot see it.
 */
private const val TAG = "MemoryConsolidation"

/**
 * Archives one conversation into episodes of its assistant's memory (input: conversationId, and
 * manual for an archive the user asked for). The result goes to the worker's output data (status,
 * archivedCount, reasonCode, errorMessage) and to ChatService.episodeArchiveResults.
 */
class MemoryConsolidationWorker(
    context: Context,
    params: WorkerParameters,
    private val chatService: ChatService,
) : CoroutineWorker(context, params) {

    companion object {
        const val KEY_CONVERSATION_ID = "conversationId"
        const val KEY_MANUAL = "manual"
    }

    override suspend fun doWork(): Result {
        val conversationId = inputData.getString(KEY_CONVERSATION_ID)?.let { runCatching { Uuid.parse(it) }.getOrNull() }
            ?: return Result.failure()
        val result = chatService.archiveConversationEpisodes(conversationId, inputData.getBoolean(KEY_MANUAL, false))
        Log.i(TAG, "episode archive of $conversationId: ${result.status} archived=${result.archivedCount} reason=${result.reasonCode}")
        chatService.publishEpisodeArchiveResult(result)
        val output = workDataOf(
            "status" to result.status.name,
            "archivedCount" to result.archivedCount,
            "reasonCode" to result.reasonCode,
            "errorMessage" to result.errorMessage,
        )
        return if (result.status == EpisodeArchiveStatus.FAILED) Result.failure(output) else Result.success(output)
    }
}
