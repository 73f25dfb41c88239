/*
 * Stores schedule events, each placed on a day by epoch_day and within that day by day_minute,
 * optionally tied to a task through task_id. Day queries list events in minute order, while task
 * history lists the newest first.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEventEntity

@Dao
interface ScheduleEventDAO {
    @Query("SELECT * FROM schedule_events WHERE epoch_day = :epochDay ORDER BY day_minute ASC")
    suspend fun getEventsForDate(epochDay: Long): List<ScheduleEventEntity>

    @Query("SELECT * FROM schedule_events WHERE epoch_day = :epochDay ORDER BY day_minute ASC")
    fun observeEventsForDate(epochDay: Long): Flow<List<ScheduleEventEntity>>

    @Query(
        "SELECT * FROM schedule_events WHERE task_id = :taskId " +
            "ORDER BY epoch_day DESC, day_minute DESC LIMIT 20"
    )
    /**
     * Returns at most the 20 latest events, ordered by day and then minute; for example, day 19000
     * minute 600 comes before day 19000 minute 30.
     */
    fun observeEventsForTask(taskId: Long): Flow<List<ScheduleEventEntity>>

    @Query("SELECT * FROM schedule_events WHERE id = :id")
    suspend fun getEventById(id: Long): ScheduleEventEntity?

    @Query("SELECT DISTINCT task_id FROM schedule_events WHERE task_id IS NOT NULL")
    fun observeScheduledTaskIds(): Flow<List<Long>>

    @Insert
    suspend fun insertEvent(event: ScheduleEventEntity): Long

    @Update
    suspend fun updateEvent(event: ScheduleEventEntity)

    /**
     * Rows whose event_type is ALARM_TRIGGER or SCHEDULE_TRIGGER are never deleted here; for them
     * the call matches nothing and returns without error.
     */
    @Query(
        "DELETE FROM schedule_events " +
            "WHERE id = :id AND event_type <> 'ALARM_TRIGGER' AND event_type <> 'SCHEDULE_TRIGGER'"
    )
    suspend fun deleteEvent(id: Long)

    @Query("SELECT COUNT(*) FROM schedule_events WHERE task_id = :taskId")
    suspend fun countEventsForTask(taskId: Long): Int
}
