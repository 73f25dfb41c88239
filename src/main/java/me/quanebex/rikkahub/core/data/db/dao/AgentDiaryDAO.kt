/*
 * Room access to assistants' diary entries: by id, by assistants, by date, favorites, dates that have
 * entries, a text search, and the generation status of an entry being written.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

@Dao
interface AgentDiaryDAO {
    /**
     * REPLACE means an insert with an id that already exists deletes the old row and writes the
     * new one, so insertDiary also serves as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDiary(diary: AgentDiaryEntity)

    @Update
    suspend fun updateDiary(diary: AgentDiaryEntity)

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM AgentDiaryEntity WHERE id = :id")
    suspend fun getDiaryById(id: String): AgentDiaryEntity?

    @Query(
        "SELECT * FROM AgentDiaryEntity WHERE assistant_id IN (:assistantIds) ORDER BY date DESC, " +
            "created_at DESC"
    )
    /**
     * Like the other Flow queries, this emits again whenever the AgentDiaryEntity table changes.
     * An empty id list matches no rows.
     */
    fun getDiariesByAssistants(assistantIds: List<String>): Flow<List<AgentDiaryEntity>>

    @Query(
        "SELECT * FROM AgentDiaryEntity WHERE date = :date AND assistant_id IN (:assistantIds) " +
            "ORDER BY created_at DESC"
    )
    fun getDiariesByDateAndAssistants(date: String, assistantIds: List<String>): Flow<List<AgentDiaryEntity>>

    @Query(
        "SELECT * FROM AgentDiaryEntity WHERE is_favorite = 1 AND assistant_id IN (:assistantIds) " +
            "ORDER BY date DESC, created_at DESC"
    )
    /**
     * Favorites are stored as 1 or 0, so is_favorite = 1 selects exactly the diaries marked true.
     */
    fun getFavoriteDiariesByAssistants(assistantIds: List<String>): Flow<List<AgentDiaryEntity>>

    @Query(
        "SELECT DISTINCT date FROM AgentDiaryEntity WHERE assistant_id IN (:assistantIds) ORDER BY " +
            "date DESC"
    )
    /**
     * DISTINCT gives each date once even when several diaries share it. DESC orders the date
     * strings as text.
     */
    fun getDatesWithDiaries(assistantIds: List<String>): Flow<List<String>>

    @Query(
        "SELECT * FROM AgentDiaryEntity WHERE content LIKE '%' || :query || '%' ORDER BY date DESC, " +
            "created_at DESC"
    )
    /**
     * Unlike the other list queries, this searches diaries of every assistant. Any % or _ inside
     * the query still acts as a LIKE wildcard.
     */
    fun searchDiaries(query: String): Flow<List<AgentDiaryEntity>>

    /**
     * Writes only the status column, so a diary being written can update its progress without
     * rewriting the whole row. An unknown id changes nothing.
     */
    @Query("UPDATE AgentDiaryEntity SET generation_status = :status WHERE id = :id")
    suspend fun updateDiaryStatus(id: String, status: String)

    /**
     * Deleting an id that does not exist is a no-op.
     */
    @Query("DELETE FROM AgentDiaryEntity WHERE id = :id")
    suspend fun deleteDiaryById(id: String)
}
