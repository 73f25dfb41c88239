/*
 * Room access to the monitor tasks an assistant sets up to watch the user's device state.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.AgentMonitorTaskEntity

/**
 * The Flow members emit again whenever agent_monitor_tasks is written, and the suspend members
 * must be called from a coroutine.
 */
@Dao
interface AgentMonitorTaskDAO {
    /**
     * A task whose key already exists is deleted and written again, and the returned Long is the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: AgentMonitorTaskEntity): Long

    /**
     * The row is matched by the entity's primary key, so passing a task that was never stored
     * removes nothing.
     */
    @Delete
    suspend fun deleteTask(task: AgentMonitorTaskEntity)

    /**
     * The row is matched by primary key and every column is rewritten from the entity, so the
     * entity passed in must carry all current values.
     */
    @Update
    suspend fun updateTask(task: AgentMonitorTaskEntity)

    @Query("SELECT * FROM agent_monitor_tasks WHERE assistant_id = :assistantId")
    fun getTasksByAssistant(assistantId: String): Flow<List<AgentMonitorTaskEntity>>

    /**
     * is_enabled is stored as an integer, so only rows holding 1 count as enabled.
     */
    @Query("SELECT * FROM agent_monitor_tasks WHERE is_enabled = 1")
    fun getAllEnabledTasks(): Flow<List<AgentMonitorTaskEntity>>

    /**
     * Returns null when no task has this id.
     */
    @Query("SELECT * FROM agent_monitor_tasks WHERE id = :id")
    suspend fun getTaskById(id: Long): AgentMonitorTaskEntity?

    @Query("DELETE FROM agent_monitor_tasks WHERE id = :id")
    suspend fun deleteTaskById(id: Long)

    /**
     * The monitor stays silent until pauseUntil (epoch milliseconds); 0 means not paused.
     */
    @Query("UPDATE agent_monitor_tasks SET pause_until = :pauseUntil WHERE id = :id")
    suspend fun updatePauseUntil(id: Long, pauseUntil: Long)
}
