/*
 * Runs the two daily_activity queries through Room's connection helpers. recordMessage writes one
 * upsert inside a write transaction. getActivitySince returns a Flow that runs its select again
 * whenever Room sees daily_activity change, so each recorded message pushes a fresh list to
 * collectors. Both methods prepare a statement, bind arguments by position starting at 1, and
 * close the statement in a finally block, so a failing step still releases it.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.DailyActivityEntity

/**
 * Implements DailyActivityDAO on the daily_activity table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class DailyActivityDAO_Impl(
  private val __db: RoomDatabase,
) : DailyActivityDAO {
  public override suspend fun recordMessage(date: String, time: Long): Unit {
    // The named :time of the DAO query becomes two positional markers, so it is bound twice below.
    // Example: the first call for a date inserts count 1, and a third call on the same day leaves
    // count 3 and the latest time. SQLite only accepts ON CONFLICT(date) when date is unique.
    val _sql: String = "INSERT INTO daily_activity (date, message_count, last_message_time) VALUES (?, 1, ?) ON CONFLICT(date) DO UPDATE SET message_count = message_count + 1, last_message_time = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        _argIndex++
        _stmt.bindLong(_argIndex, time)
        _argIndex++
        _stmt.bindLong(_argIndex, time)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getActivitySince(fromDate: String): Flow<List<DailyActivityEntity>> {
    val _sql: String = "SELECT * FROM daily_activity WHERE date >= ? ORDER BY date ASC"
    // Dates are compared as text, so the range and order follow the calendar only when the date
    // strings sort lexically. A fromDate later than every row gives an empty list, not null.
    return createFlow(__db, false, arrayOf("daily_activity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, fromDate)
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfMessageCount: Int = getColumnIndexOrThrow(_stmt, "message_count")
        val _columnIndexOfLastMessageTime: Int = getColumnIndexOrThrow(_stmt, "last_message_time")
        val _result: MutableList<DailyActivityEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyActivityEntity = DailyActivityEntity(
            date = _stmt.getText(_columnIndexOfDate),
            messageCount = _stmt.getLong(_columnIndexOfMessageCount).toInt(),
            lastMessageTime = _stmt.getLong(_columnIndexOfLastMessageTime),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }
  public companion object {
    /**
     * Room reads this list for the type converters the DAO needs. It is empty because each column
     * is read as plain text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
