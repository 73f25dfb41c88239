package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.AgentTaskDAO
import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

/**
 * The scheduled tasks an assistant sets itself (proactive messages and reminders).
 */
class AgentTaskRepository(private val agentTaskDAO: AgentTaskDAO) {
    suspend fun getTaskById(id: Long): AgentTaskEntity? = agentTaskDAO.getTaskById(id)

    /** The assistant's tasks, latest time first. */
    fun getTasksByAssistant(assistantId: String): Flow<List<AgentTaskEntity>> = agentTaskDAO.getTasksByAssistant(assistantId)

    /** Stores [task]; gives its row id. */
    suspend fun insertTask(task: AgentTaskEntity): Long = agentTaskDAO.insertTask(task)

    suspend fun deleteTask(task: AgentTaskEntity) = agentTaskDAO.deleteTask(task)

    /**
     * Marks [task] executed; a repeating task gets its next run [AgentTaskEntity.repeatInterval]
     * later, unless that falls after its end time. A task claimed before gives claimed = false.
     */
    suspend fun claimTask(task: AgentTaskEntity): ClaimedTask {
        val next = (task.scheduledTime + task.repeatInterval).takeIf {
            task.repeatInterval > 0 && (task.endTime == null || it <= task.endTime)
        }
        val (claimed, nextTask) = agentTaskDAO.claimAndChainNext(task, next)
        return ClaimedTask(claimed, nextTask)
    }
}
