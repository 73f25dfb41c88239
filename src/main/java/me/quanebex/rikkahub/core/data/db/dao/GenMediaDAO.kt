/*
 * Declares Room access to generated media: inserts that replace on conflict, newest-first reads as
 * pages or as a whole list, and deletion by id.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import me.quanebex.rikkahub.core.data.db.entity.GenMediaEntity

@Dao
interface GenMediaDAO {

    /**
     * A row whose primary key already exists is replaced, and the inserted row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(media: GenMediaEntity): Long

    @Query("SELECT * FROM genmediaentity ORDER BY create_at DESC")
    fun getAll(): PagingSource<Int, GenMediaEntity>

    @Query("SELECT * FROM genmediaentity ORDER BY create_at DESC")
    suspend fun getAllMedia(): List<GenMediaEntity>

    @Query("DELETE FROM genmediaentity WHERE id = :id")
    suspend fun delete(id: Int)
}
