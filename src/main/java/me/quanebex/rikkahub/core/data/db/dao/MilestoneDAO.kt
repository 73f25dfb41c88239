/*
 * Room access to the milestones of an assistant's relationship with the user, in time order.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import me.quanebex.rikkahub.core.data.db.entity.MilestoneEntity

@Dao
interface MilestoneDAO {
    /**
     * A milestone with an existing id replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMilestone(milestone: MilestoneEntity)

    @Update
    suspend fun updateMilestone(milestone: MilestoneEntity)

    /**
     * Deleting an id that matches no row is not an error.
     */
    @Query("DELETE FROM milestoneentity WHERE id = :id")
    suspend fun deleteMilestone(id: String)

    /**
     * Sorts on time as stored text, so the order follows the calendar only when those strings sort
     * that way.
     */
    @Query("SELECT * FROM milestoneentity WHERE assistant_id = :assistantId ORDER BY time ASC")
    suspend fun getMilestones(assistantId: String): List<MilestoneEntity>
}
