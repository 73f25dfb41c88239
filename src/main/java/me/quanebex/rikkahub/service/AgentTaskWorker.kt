/*
 * Runs an assistant's scheduled task when its time comes: it claims the task (a task claimed
 * before is left alone), schedules the next run of a repeating task, and has the assistant act on
 * the task's instruction in its current conversation (or a new one).
 */
package me.quanebex.rikkahub.service

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import me.quanebex.rikkahub.core.data.repository.AgentTaskRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById

private const val TAG = "AgentTaskWorker"

class AgentTaskWorker(
    context: Context,
    params: WorkerParameters,
    private val agentTaskRepository: AgentTaskRepository,
    private val agentTaskScheduler: AgentTaskScheduler,
    private val conversationRepository: ConversationRepository,
    private val settingsStore: SettingsStore,
    private val chatService: ChatService,
) : CoroutineWorker(context, params) {

    companion object {
        const val KEY_TASK_ID = "taskId"
    }

    override suspend fun doWork(): Result {
        val taskId = inputData.getLong(KEY_TASK_ID, -1L)
        val task = agentTaskRepository.getTaskById(taskId) ?: return Result.success()
        val claimed = agentTaskRepository.claimTask(task)
        if (!claimed.claimed) return Result.success()
        claimed.nextTask?.let { agentTaskScheduler.schedule(it) }
        val assistant = runCatching { Uuid.parse(task.assistantId) }.getOrNull()
            ?.let { settingsStore.settingsFlow.first { settings -> !settings.init }.getAssistantById(it) }
        if (assistant == null) {
            Log.w(TAG, "assistant of task $taskId is gone")
            return Result.success()
        }
        val conversationId = conversationRepository.getFirstConversationMetaIdOfAssistant(assistant.id) ?: Uuid.random()
        chatService.runAgentTask(conversationId, assistant, task.taskData).join()
        return Result.success()
    }
}
