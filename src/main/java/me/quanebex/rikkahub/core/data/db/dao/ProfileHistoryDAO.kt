/*
 * Declares the Room queries for the profile_history table, keyed by a target type and a target id.
 * It provides an observable history listed newest first, plain inserts, trimming that keeps only
 * the latest versions of one field, and removal of all history for a target.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.ProfileHistoryEntity

@Dao
interface ProfileHistoryDAO {
    @Query("SELECT * FROM profile_history WHERE target_type = :targetType AND target_id = :targetId ORDER BY changed_at DESC")
    fun getHistoryFlow(targetType: String, targetId: String): Flow<List<ProfileHistoryEntity>>

    /**
     * ABORT makes an insert that conflicts with an existing row throw, instead of replacing that
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: ProfileHistoryEntity): Long

    /**
     * The subquery picks the keepCount newest ids for one target and field, and the outer DELETE
     * removes the rest. For example, keepCount 3 with five rows removes the two oldest and leaves
     * other fields untouched.
     */
    @Query(
        "DELETE FROM profile_history WHERE id NOT IN (" +
            "SELECT id FROM profile_history WHERE target_type = :targetType AND target_id = :targetId AND field_key = :fieldKey ORDER BY changed_at DESC LIMIT :keepCount" +
            ") AND target_type = :targetType AND target_id = :targetId AND field_key = :fieldKey"
    )
    suspend fun trimOldVersionsForField(targetType: String, targetId: String, fieldKey: String, keepCount: Int)

    @Query("DELETE FROM profile_history WHERE target_type = :targetType AND target_id = :targetId")
    suspend fun deleteByTarget(targetType: String, targetId: String)
}
