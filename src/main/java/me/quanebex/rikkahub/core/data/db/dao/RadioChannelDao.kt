/*
 * Stores and reads radio channels, oldest first by created_at, as one-shot lists or as Flows that
 * emit again when the table changes.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity

@Dao
interface RadioChannelDao {
    @Query("SELECT * FROM radio_channels ORDER BY created_at ASC")
    fun observeAll(): Flow<List<RadioChannelEntity>>

    @Query("SELECT * FROM radio_channels ORDER BY created_at ASC")
    suspend fun getAll(): List<RadioChannelEntity>

    @Query("SELECT * FROM radio_channels WHERE id = :id")
    suspend fun getById(id: String): RadioChannelEntity?

    @Query("SELECT * FROM radio_channels WHERE id = :id")
    fun observeById(id: String): Flow<RadioChannelEntity?>

    /**
     * REPLACE deletes any row with the same primary key and inserts the new one, so this both
     * creates and edits a channel.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(channel: RadioChannelEntity)

    @Query("DELETE FROM radio_channels WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT COUNT(*) FROM radio_channels")
    suspend fun countAll(): Int
}
