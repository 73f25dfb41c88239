/*
 * Room access to the profile texts an assistant keeps about itself, one row per assistant.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import me.quanebex.rikkahub.core.data.db.entity.AssistantExtendedStateEntity

@Dao
interface AssistantExtendedStateDAO {
    @Query("SELECT * FROM assistant_extended_state WHERE assistantId = :assistantId")
    suspend fun getByAssistantId(assistantId: String): AssistantExtendedStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(state: AssistantExtendedStateEntity)
}
