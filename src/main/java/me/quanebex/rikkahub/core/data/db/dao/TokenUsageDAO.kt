/*
 * Room access to the tokens each assistant used per day, and their sums per day over all
 * assistants.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.DailyUsageSummary
import me.quanebex.rikkahub.core.data.db.entity.TokenUsageEntity

@Dao
interface TokenUsageDAO {
    /**
     * REPLACE makes a row that clashes on a key be deleted and the new one written in its place;
     * the returned Long is the row id of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsage(usage: TokenUsageEntity): Long

    /**
     * The flow emits again after each write to token_usage, with this assistant's rows newest date
     * first.
     */
    @Query("SELECT * FROM token_usage WHERE assistant_id = :assistantId ORDER BY date DESC")
    fun getUsageOfAssistant(assistantId: String): Flow<List<TokenUsageEntity>>

    /**
     * SUM over each date merges all assistants into one row per date. The aliases must stay the
     * column names the implementation reads back.
     */
    @Query(
        "SELECT date, SUM(prompt_tokens) AS prompt_tokens, SUM(completion_tokens) AS " +
            "completion_tokens, SUM(cached_tokens) AS cached_tokens FROM token_usage GROUP BY date " +
            "ORDER BY date DESC"
    )
    fun getDailySummaries(): Flow<List<DailyUsageSummary>>
}
