/*
 * Keeps the monitor tasks an assistant sets up (through the peek-user tool) to watch the user's
 * device state, and their pauses.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.AgentMonitorTaskDAO
import me.quanebex.rikkahub.core.data.db.entity.AgentMonitorTaskEntity

class AgentMonitorTaskRepository(private val dao: AgentMonitorTaskDAO) {
    fun getTasksByAssistant(assistantId: String): Flow<List<AgentMonitorTaskEntity>> = dao.getTasksByAssistant(assistantId)

    fun getAllEnabledTasks(): Flow<List<AgentMonitorTaskEntity>> = dao.getAllEnabledTasks()

    suspend fun getTaskById(id: Long): AgentMonitorTaskEntity? = dao.getTaskById(id)

    /** Returns the new task's id. */
    suspend fun addTask(task: AgentMonitorTaskEntity): Long = dao.insertTask(task)

    suspend fun deleteTaskById(id: Long) = dao.deleteTaskById(id)

    /**
     * Silences the monitor for [durationMinutes] from now and returns the end of the pause in epoch
     * milliseconds; null when no task has [id].
     */
    suspend fun pauseMonitor(id: Long, durationMinutes: Int): Long? {
        if (dao.getTaskById(id) == null) return null
        val pauseUntil = System.currentTimeMillis() + durationMinutes * 60_000L
        dao.updatePauseUntil(id, pauseUntil)
        return pauseUntil
    }
}
