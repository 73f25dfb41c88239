/*
 * Room data-access interface for favorites that inserts, deletes and fetches single rows by id
 * through suspend calls, and pages all rows newest first by created_at.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import me.quanebex.rikkahub.core.data.db.entity.FavoriteEntity

@Dao
interface FavoriteDAO {
    /**
     * Returns the row id Room assigns to the new row.
     */
    @Insert
    suspend fun insert(favorite: FavoriteEntity): Long

    @Delete
    suspend fun delete(favorite: FavoriteEntity)
    
    @Query("DELETE FROM favoriteentity WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM favoriteentity WHERE id = :id")
    suspend fun getById(id: Long): FavoriteEntity?
    
    @Query("SELECT * FROM favoriteentity ORDER BY created_at DESC")
    fun getAllPaged(): PagingSource<Int, FavoriteEntity>
}
