/*
 * Puts an assistant's scheduled task into WorkManager: one AgentTaskWorker run at the task's
 * time, under the unique name agent_task_{id}, so scheduling a task again replaces its run.
 */
package me.quanebex.rikkahub.service

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit
import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

class AgentTaskScheduler(private val context: Context) {

    fun schedule(task: AgentTaskEntity, now: Long = System.currentTimeMillis()) {
        val request = OneTimeWorkRequestBuilder<AgentTaskWorker>()
            .setInputData(workDataOf(AgentTaskWorker.KEY_TASK_ID to task.id))
            .setInitialDelay((task.scheduledTime - now).coerceAtLeast(0L), TimeUnit.MILLISECONDS)
            .addTag("agent_task")
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(workName(task.id), ExistingWorkPolicy.REPLACE, request)
    }

    fun cancel(taskId: Long) {
        WorkManager.getInstance(context).cancelUniqueWork(workName(taskId))
    }

    private fun workName(taskId: Long) = "agent_task_$taskId"
}
