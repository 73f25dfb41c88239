/*
 * Room access to scheduled agent tasks: due-task polling, per-assistant and full lists as flows,
 * and basic writes. The central path is claimAndChainNext. It atomically marks a due task as
 * executed and, for repeating tasks, inserts the next occurrence. Concurrent runners can call it
 * for the same task, but only one of them wins the claim.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

@Dao
interface AgentTaskDAO {
    /**
     * Only unexecuted tasks due at or before currentTime are returned, oldest first.
     */
    @Query("SELECT * FROM agent_tasks WHERE executed = 0 AND scheduledTime <= :currentTime ORDER BY scheduledTime ASC")
    suspend fun getPendingTasks(currentTime: Long): List<AgentTaskEntity>

    @Query("SELECT * FROM agent_tasks WHERE id = :id")
    suspend fun getTaskById(id: Long): AgentTaskEntity?

    @Query("SELECT * FROM agent_tasks WHERE assistantId = :assistantId ORDER BY scheduledTime DESC")
    fun getTasksByAssistant(assistantId: String): Flow<List<AgentTaskEntity>>

    @Query("SELECT * FROM agent_tasks ORDER BY scheduledTime DESC")
    fun getAllTasks(): Flow<List<AgentTaskEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: AgentTaskEntity): Long

    @Update
    suspend fun updateTask(task: AgentTaskEntity)

    @Delete
    suspend fun deleteTask(task: AgentTaskEntity)

    /**
     * Returns the number of rows changed. The executed = 0 guard means a second claim on the same
     * task returns 0.
     */
    @Query("UPDATE agent_tasks SET executed = 1 WHERE id = :id AND executed = 0")
    suspend fun markTaskExecuted(id: Long): Int

    // Marks the task as executed and, if a next time is given, inserts a follow-up copy of it
    @Transaction
    suspend fun claimAndChainNext(task: AgentTaskEntity, nextScheduledTime: Long?): Pair<Boolean, AgentTaskEntity?> {
        // This update must run first, so a runner that loses the claim returns before inserting a
        // duplicate follow-up.
        val claimed = markTaskExecuted(task.id) > 0
        if (!claimed) {
            return false to null
        }
        if (nextScheduledTime == null) {
            return true to null
        }
        // The copy keeps every other field of the task and changes only the id, the time, the
        // executed flag and updatedAt.
        val next = task.copy(
            id = 0,
            scheduledTime = nextScheduledTime,
            isExecuted = false,
        )
        val newId = insertTask(next)
        // The returned copy carries the row id produced by the insert, not the 0 it was built
        // with.
        return true to next.copy(id = newId)
    }

    @Query("DELETE FROM agent_tasks WHERE executed = 1")
    suspend fun deleteExecutedTasks()
}
