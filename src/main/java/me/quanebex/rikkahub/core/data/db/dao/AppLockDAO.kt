/*
 * Room access to per-package app lock rows: lists sorted case-insensitively by name, lookup by
 * package, upsert, and targeted updates of the valid time and pause deadline.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.AppLockEntity

@Dao
interface AppLockDAO {
    @Query("SELECT * FROM app_locks ORDER BY name COLLATE NOCASE ASC")
    fun getAllLocks(): Flow<List<AppLockEntity>>

    @Query("SELECT * FROM app_locks ORDER BY name COLLATE NOCASE ASC")
    suspend fun getAllLocksOnce(): List<AppLockEntity>

    /**
     * At most one row is returned; null means the package has no lock.
     */
    @Query("SELECT * FROM app_locks WHERE packageName = :packageName LIMIT 1")
    suspend fun getByPackageName(packageName: String): AppLockEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLock(lock: AppLockEntity): Long

    @Query("DELETE FROM app_locks WHERE packageName = :packageName")
    suspend fun deleteByPackageName(packageName: String)

    /**
     * This update and the next match by packageName and change nothing when no such row exists.
     */
    @Query("UPDATE app_locks SET validTime = :validTime WHERE packageName = :packageName")
    suspend fun updateValidTime(packageName: String, validTime: String?)

    @Query("UPDATE app_locks SET pauseUntil = :pauseUntil WHERE packageName = :packageName")
    suspend fun updatePauseUntil(packageName: String, pauseUntil: Long)
}
