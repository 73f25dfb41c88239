/*
 * Stores timed events in schedule_events, each row carrying a task_id, an epoch_day and start and
 * end minute values, and reads them back per day, per task or by id. The entity's date, startTime
 * and endTime fields map to the epoch_day, day_minute and end_minute columns, so SQL and Kotlin
 * names differ. Inserts use ABORT rather than REPLACE, so a duplicate id fails instead of
 * overwriting. The observe methods re-query whenever schedule_events changes, and deleteEvent
 * leaves rows whose event_type is ALARM_TRIGGER or SCHEDULE_TRIGGER in place.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEventEntity

/**
 * Implements ScheduleEventDAO on the schedule_events table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ScheduleEventDAO_Impl(
  private val __db: RoomDatabase,
) : ScheduleEventDAO {
  /**
   * Insert adapter used by insertEvent. The nullif(?, 0) turns an id of 0 into NULL so the
   * database assigns the key. With OR ABORT, a nonzero id that already exists makes the insert
   * throw and leaves the stored row untouched.
   */
  private val __insertAdapterOfScheduleEventEntity: EntityInsertAdapter<ScheduleEventEntity> = object : EntityInsertAdapter<ScheduleEventEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `schedule_events` (`id`,`task_id`,`epoch_day`,`day_minute`,`end_minute`,`category`,`event_type`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ScheduleEventEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.taskId)
      // date fills epoch_day, and the Int startTime and endTime fill day_minute and end_minute
      // after widening to Long. Keep these positions aligned with the column list when editing.
      statement.bindLong(3, entity.date)
      statement.bindLong(4, entity.startTime.toLong())
      statement.bindLong(5, entity.endTime.toLong())
      statement.bindText(6, entity.category)
      statement.bindText(7, entity.eventType)
      statement.bindLong(8, entity.createdAt)
      statement.bindLong(9, entity.updatedAt)
    }
  }

  /**
   * Update adapter used by updateEvent. The id goes into SET at index 1 and WHERE at index 10 with
   * the same value, so the key is unchanged and all other columns take the entity's values. Unlike
   * deleteEvent, no event_type filter applies here.
   */
  private val __updateAdapterOfScheduleEventEntity: EntityDeleteOrUpdateAdapter<ScheduleEventEntity> = object : EntityDeleteOrUpdateAdapter<ScheduleEventEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `schedule_events` SET `id` = ?,`task_id` = ?,`epoch_day` = ?,`day_minute` = ?,`end_minute` = ?,`category` = ?,`event_type` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ScheduleEventEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.taskId)
      statement.bindLong(3, entity.date)
      statement.bindLong(4, entity.startTime.toLong())
      statement.bindLong(5, entity.endTime.toLong())
      statement.bindText(6, entity.category)
      statement.bindText(7, entity.eventType)
      statement.bindLong(8, entity.createdAt)
      statement.bindLong(9, entity.updatedAt)
      statement.bindLong(10, entity.id)
    }
  }

  /**
   * Returns a one-shot list of the events on one epoch day, earliest day_minute first. A day with
   * no rows returns an empty list.
   */
  public override suspend fun getEventsForDate(epochDay: Long): List<ScheduleEventEntity> {
    val _sql: String = "SELECT * FROM schedule_events WHERE epoch_day = ? ORDER BY day_minute ASC"
    // Read-only and outside a transaction, as for each read here.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, epochDay)
        // Indexes are found by column name, so a missing column throws here before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epoch_day")
        val _columnIndexOfDayMinute: Int = getColumnIndexOrThrow(_stmt, "day_minute")
        val _columnIndexOfEndMinute: Int = getColumnIndexOrThrow(_stmt, "end_minute")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "event_type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ScheduleEventEntity> = mutableListOf()
        while (_stmt.step()) {
          // Columns map back to differently named fields. For example, epoch_day 19000, day_minute
          // 540 and end_minute 600 become date 19000, startTime 540 and endTime 600, with the two
          // minute values narrowed from Long to Int.
          val _item: ScheduleEventEntity = ScheduleEventEntity(
            id = _stmt.getLong(_columnIndexOfId),
            taskId = _stmt.getLong(_columnIndexOfTaskId),
            date = _stmt.getLong(_columnIndexOfEpochDay),
            startTime = _stmt.getLong(_columnIndexOfDayMinute).toInt(),
            endTime = _stmt.getLong(_columnIndexOfEndMinute).toInt(),
            category = _stmt.getText(_columnIndexOfCategory),
            eventType = _stmt.getText(_columnIndexOfEventType),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
          )
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally frees the statement even when mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Flow form of getEventsForDate with the same SQL. It emits on collection and after every change
   * to schedule_events, including changes on other days.
   */
  public override fun observeEventsForDate(epochDay: Long): Flow<List<ScheduleEventEntity>> {
    val _sql: String = "SELECT * FROM schedule_events WHERE epoch_day = ? ORDER BY day_minute ASC"
    // The false means no transaction. The table list decides which writes trigger a re-query.
    return createFlow(__db, false, arrayOf("schedule_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, epochDay)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epoch_day")
        val _columnIndexOfDayMinute: Int = getColumnIndexOrThrow(_stmt, "day_minute")
        val _columnIndexOfEndMinute: Int = getColumnIndexOrThrow(_stmt, "end_minute")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "event_type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ScheduleEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduleEventEntity = ScheduleEventEntity(
            id = _stmt.getLong(_columnIndexOfId),
            taskId = _stmt.getLong(_columnIndexOfTaskId),
            date = _stmt.getLong(_columnIndexOfEpochDay),
            startTime = _stmt.getLong(_columnIndexOfDayMinute).toInt(),
            endTime = _stmt.getLong(_columnIndexOfEndMinute).toInt(),
            category = _stmt.getText(_columnIndexOfCategory),
            eventType = _stmt.getText(_columnIndexOfEventType),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits at most the 20 newest events of a task, ordered by epoch_day and then day_minute, both
   * descending. Older events drop out of the list as newer ones are added, so the full total comes
   * only from countEventsForTask.
   */
  public override fun observeEventsForTask(taskId: Long): Flow<List<ScheduleEventEntity>> {
    val _sql: String = "SELECT * FROM schedule_events WHERE task_id = ? ORDER BY epoch_day DESC, day_minute DESC LIMIT 20"
    return createFlow(__db, false, arrayOf("schedule_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, taskId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epoch_day")
        val _columnIndexOfDayMinute: Int = getColumnIndexOrThrow(_stmt, "day_minute")
        val _columnIndexOfEndMinute: Int = getColumnIndexOrThrow(_stmt, "end_minute")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "event_type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ScheduleEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduleEventEntity = ScheduleEventEntity(
            id = _stmt.getLong(_columnIndexOfId),
            taskId = _stmt.getLong(_columnIndexOfTaskId),
            date = _stmt.getLong(_columnIndexOfEpochDay),
            startTime = _stmt.getLong(_columnIndexOfDayMinute).toInt(),
            endTime = _stmt.getLong(_columnIndexOfEndMinute).toInt(),
            category = _stmt.getText(_columnIndexOfCategory),
            eventType = _stmt.getText(_columnIndexOfEventType),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the event with this id, or null when none matches.
   */
  public override suspend fun getEventById(id: Long): ScheduleEventEntity? {
    val _sql: String = "SELECT * FROM schedule_events WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epoch_day")
        val _columnIndexOfDayMinute: Int = getColumnIndexOrThrow(_stmt, "day_minute")
        val _columnIndexOfEndMinute: Int = getColumnIndexOrThrow(_stmt, "end_minute")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "event_type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // One step is enough because id selects at most one row.
        val _result: ScheduleEventEntity?
        if (_stmt.step()) {
          _result = ScheduleEventEntity(
            id = _stmt.getLong(_columnIndexOfId),
            taskId = _stmt.getLong(_columnIndexOfTaskId),
            date = _stmt.getLong(_columnIndexOfEpochDay),
            startTime = _stmt.getLong(_columnIndexOfDayMinute).toInt(),
            endTime = _stmt.getLong(_columnIndexOfEndMinute).toInt(),
            category = _stmt.getText(_columnIndexOfCategory),
            eventType = _stmt.getText(_columnIndexOfEventType),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the distinct task ids that have at least one event. The query has no ORDER BY, so the
   * order of ids in the list is not fixed.
   */
  public override fun observeScheduledTaskIds(): Flow<List<Long>> {
    val _sql: String = "SELECT DISTINCT task_id FROM schedule_events WHERE task_id IS NOT NULL"
    return createFlow(__db, false, arrayOf("schedule_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          // The query selects a single column, so position 0 is task_id.
          _result.add(_stmt.getLong(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts in a write transaction and returns the row id of the new row. An id conflict throws
   * because of OR ABORT.
   */
  public override suspend fun insertEvent(event: ScheduleEventEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfScheduleEventEntity.insertAndReturnId(_connection, event)
  }

  /**
   * Updates in a write transaction. An id that matches no row changes nothing, and the changed-row
   * count is not returned.
   */
  public override suspend fun updateEvent(event: ScheduleEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfScheduleEventEntity.handle(_connection, event)
  }

  /**
   * Deletes the event with this id unless its event_type is ALARM_TRIGGER or SCHEDULE_TRIGGER. For
   * those rows, and for an unknown id, the statement deletes nothing and raises no error, so the
   * caller gets the same result either way.
   */
  public override suspend fun deleteEvent(id: Long): Unit {
    val _sql: String = "DELETE FROM schedule_events WHERE id = ? AND event_type <> 'ALARM_TRIGGER' AND event_type <> 'SCHEDULE_TRIGGER'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every event of the task with no LIMIT, unlike observeEventsForTask's cap of 20.
   * COUNT(*) returns one row, so the 0 fallback only covers a step that returns false.
   */
  public override suspend fun countEventsForTask(taskId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM schedule_events WHERE task_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, taskId)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }
  public companion object {
    /**
     * Empty because every column maps directly to an integer or text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
