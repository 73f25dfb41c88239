/*
 * Declares Room access to the device-state table: an observable read of the row with id 0 and a
 * write that replaces a conflicting row.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.UserDeviceStateEntity

/**
 * 用户设备状态数据库访问对象
 */
@Dao
interface UserDeviceStateDAO {
    /**
     * Emits null while no row with id 0 exists.
     */
    @Query("SELECT * FROM user_device_state WHERE id = 0")
    fun getUserDeviceState(): Flow<UserDeviceStateEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(state: UserDeviceStateEntity)
}
