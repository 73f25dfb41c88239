/*
 * Room access to the per-day message counts.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.DailyActivityEntity

@Dao
interface DailyActivityDAO {
    /**
     * Counts one message on date, creating the day's row on its first message.
     */
    @Query(
        "INSERT INTO daily_activity (date, message_count, last_message_time) VALUES (:date, 1, " +
            ":time) ON CONFLICT(date) DO UPDATE SET message_count = message_count + 1, " +
            "last_message_time = :time"
    )
    suspend fun recordMessage(date: String, time: Long)

    @Query("SELECT * FROM daily_activity WHERE date >= :fromDate ORDER BY date ASC")
    fun getActivitySince(fromDate: String): Flow<List<DailyActivityEntity>>
}
