/*
 * Implements the device-state DAO on Room's SQLite statement API, mapping an entity to and from
 * fifteen columns of the user_device_state table. Writes go through one prepared insert adapter
 * that binds each entity field by position and replaces any conflicting row, inside a suspending
 * write transaction. Reads return a Flow that re-runs the select for id 0 whenever the table
 * changes. Each run decodes the first row into an entity, or yields null when there is none.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.UserDeviceStateEntity
import kotlin.reflect.KClass

/**
 * The database passed in is used both for the write transaction and for the observed query.
 */
class UserDeviceStateDAO_Impl(
  __db: RoomDatabase,
) : UserDeviceStateDAO {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertOrUpdate call; it holds the SQL text and the
   * binding from fields to parameters.
   */
  private val __insertAdapterOfUserDeviceStateEntity: EntityInsertAdapter<UserDeviceStateEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfUserDeviceStateEntity = object : EntityInsertAdapter<UserDeviceStateEntity>() {
      // The column order here fixes the parameter positions used in bind, so adding or reordering
      // a column means changing both lists together, or values land in the wrong columns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_device_state` (`id`,`foreground_app`,`foreground_app_name`,`is_screen_on`,`today_duration_ms`,`recent_actions`,`screen_context`,`app_session_start_ms`,`continuous_session_start_ms`,`latitude`,`longitude`,`location_name`,`wifi_ssid`,`is_wifi_connected`,`last_updated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserDeviceStateEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.foregroundApp)
        statement.bindText(3, entity.foregroundAppName)
        // SQLite has no boolean type, so flags are stored as integers: true becomes 1 and false
        // becomes 0.
        val _tmp: Int = if (entity.isScreenOn) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.todayDurationMs)
        statement.bindText(6, entity.recentActions)
        statement.bindText(7, entity.screenContext)
        statement.bindLong(8, entity.appSessionStartMs)
        statement.bindLong(9, entity.continuousSessionStartMs)
        statement.bindDouble(10, entity.latitude)
        statement.bindDouble(11, entity.longitude)
        statement.bindText(12, entity.locationName)
        statement.bindText(13, entity.wifiSsid)
        val _tmp_1: Int = if (entity.isWifiConnected) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        statement.bindLong(15, entity.lastUpdated)
      }
    }
  }

  /**
   * Runs the adapter's insert on a writable connection inside a transaction (isReadOnly false,
   * inTransaction true) and suspends until it completes.
   */
  public override suspend fun insertOrUpdate(state: UserDeviceStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserDeviceStateEntity.insert(_connection, state)
  }

  public override fun getUserDeviceState(): Flow<UserDeviceStateEntity?> {
    val _sql: String = "SELECT * FROM user_device_state WHERE id = 0"
    // Registers the query against the user_device_state table, so Room runs the block again and
    // emits a new value after each write to that table, including insertOrUpdate.
    return createFlow(__db, false, arrayOf("user_device_state")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name because SELECT * gives no fixed column order; a missing
        // column throws instead of reading the wrong one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfForegroundApp: Int = getColumnIndexOrThrow(_stmt, "foreground_app")
        val _columnIndexOfForegroundAppName: Int = getColumnIndexOrThrow(_stmt, "foreground_app_name")
        val _columnIndexOfIsScreenOn: Int = getColumnIndexOrThrow(_stmt, "is_screen_on")
        val _columnIndexOfTodayDurationMs: Int = getColumnIndexOrThrow(_stmt, "today_duration_ms")
        val _columnIndexOfRecentActions: Int = getColumnIndexOrThrow(_stmt, "recent_actions")
        val _columnIndexOfScreenContext: Int = getColumnIndexOrThrow(_stmt, "screen_context")
        val _columnIndexOfAppSessionStartMs: Int = getColumnIndexOrThrow(_stmt, "app_session_start_ms")
        val _columnIndexOfContinuousSessionStartMs: Int = getColumnIndexOrThrow(_stmt, "continuous_session_start_ms")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfLocationName: Int = getColumnIndexOrThrow(_stmt, "location_name")
        val _columnIndexOfWifiSsid: Int = getColumnIndexOrThrow(_stmt, "wifi_ssid")
        val _columnIndexOfIsWifiConnected: Int = getColumnIndexOrThrow(_stmt, "is_wifi_connected")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "last_updated")
        val _result: UserDeviceStateEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id is read as a 64-bit value and narrowed to the entity's Int field.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpForegroundApp: String
          _tmpForegroundApp = _stmt.getText(_columnIndexOfForegroundApp)
          val _tmpForegroundAppName: String
          _tmpForegroundAppName = _stmt.getText(_columnIndexOfForegroundAppName)
          val _tmpIsScreenOn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsScreenOn).toInt()
          // Any nonzero stored value reads as true, so 1 gives true and 0 gives false, which
          // mirrors bind.
          _tmpIsScreenOn = _tmp != 0
          val _tmpTodayDurationMs: Long
          _tmpTodayDurationMs = _stmt.getLong(_columnIndexOfTodayDurationMs)
          val _tmpRecentActions: String
          _tmpRecentActions = _stmt.getText(_columnIndexOfRecentActions)
          val _tmpScreenContext: String
          _tmpScreenContext = _stmt.getText(_columnIndexOfScreenContext)
          val _tmpAppSessionStartMs: Long
          _tmpAppSessionStartMs = _stmt.getLong(_columnIndexOfAppSessionStartMs)
          val _tmpContinuousSessionStartMs: Long
          _tmpContinuousSessionStartMs = _stmt.getLong(_columnIndexOfContinuousSessionStartMs)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpLocationName: String
          _tmpLocationName = _stmt.getText(_columnIndexOfLocationName)
          val _tmpWifiSsid: String
          _tmpWifiSsid = _stmt.getText(_columnIndexOfWifiSsid)
          val _tmpIsWifiConnected: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsWifiConnected).toInt()
          _tmpIsWifiConnected = _tmp_1 != 0
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          // Arguments are passed by position in the order of the entity constructor, not by name.
          _result = UserDeviceStateEntity(_tmpId,_tmpForegroundApp,_tmpForegroundAppName,_tmpIsScreenOn,_tmpTodayDurationMs,_tmpRecentActions,_tmpScreenContext,_tmpAppSessionStartMs,_tmpContinuousSessionStartMs,_tmpLatitude,_tmpLongitude,_tmpLocationName,_tmpWifiSsid,_tmpIsWifiConnected,_tmpLastUpdated)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every field maps directly to a SQLite integer, real or text value, so no type converters are
     * declared.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
