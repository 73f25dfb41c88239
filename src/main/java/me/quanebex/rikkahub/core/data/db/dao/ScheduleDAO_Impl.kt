/*
 * Implements schedule storage on the schedules table. One insert adapter and one update adapter
 * turn a ScheduleEntity into bound statement values, and the query methods map rows back field by
 * field. Inserting with id 0 lets the database pick the key, while a nonzero id replaces the row
 * that already has it. getScheduleById runs once per call, and getAllSchedules, getAllPending and
 * getSchedulesForDay return Flows that re-query whenever the schedules table changes. All list
 * queries sort by start_time ascending, and the Boolean completion flag is stored as 1 or 0.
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
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

/**
 * Implements ScheduleDAO on the schedules table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ScheduleDAO_Impl(
  private val __db: RoomDatabase,
) : ScheduleDAO {
  /**
   * Insert adapter with REPLACE behaviour, used by insertSchedule. The nullif(?, 0) around the id
   * turns a bound 0 into NULL so the database assigns a new key. An id of 0 creates a new row,
   * while an id of 12 deletes any existing row 12 and writes this one in its place, overwriting
   * created_at too.
   */
  private val __insertAdapterOfScheduleEntityReplace: EntityInsertAdapter<ScheduleEntity> = object : EntityInsertAdapter<ScheduleEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `schedules` (`id`,`title`,`content`,`start_time`,`end_time`,`reminder_time`,`priority`,`urgency`,`difficulty`,`is_completed`,`category`,`agent_task_id`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds the fourteen values in the order of the column list, so the indexes here and the
    // columns in the SQL must change together.
    protected override fun bind(statement: SQLiteStatement, entity: ScheduleEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.content)
      statement.bindLong(4, entity.startTime)
      // endTime, reminderTime and agentTaskId are nullable and are bound as SQL NULL when absent,
      // so the query mappers read them back as null through their isNull checks.
      if (entity.endTime == null) statement.bindNull(5) else statement.bindLong(5, entity.endTime)
      if (entity.reminderTime == null) statement.bindNull(6) else statement.bindLong(6, entity.reminderTime)
      statement.bindLong(7, entity.priority.toLong())
      statement.bindLong(8, entity.urgency.toLong())
      statement.bindLong(9, entity.difficulty.toLong())
      // The Boolean is stored as 1L or 0L, and getAllPending relies on 0 marking an open item.
      statement.bindLong(10, if (entity.isCompleted) 1L else 0L)
      statement.bindText(11, entity.category)
      if (entity.agentTaskId == null) statement.bindNull(12) else statement.bindLong(12, entity.agentTaskId)
      statement.bindLong(13, entity.createdAt)
      statement.bindLong(14, entity.updatedAt)
    }
  }

  /**
   * Update adapter used by updateSchedule. UPDATE OR ABORT makes a constraint violation fail the
   * statement and throw instead of changing the row.
   */
  private val __updateAdapterOfScheduleEntity: EntityDeleteOrUpdateAdapter<ScheduleEntity> = object : EntityDeleteOrUpdateAdapter<ScheduleEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `schedules` SET `id` = ?,`title` = ?,`content` = ?,`start_time` = ?,`end_time` = ?,`reminder_time` = ?,`priority` = ?,`urgency` = ?,`difficulty` = ?,`is_completed` = ?,`category` = ?,`agent_task_id` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ScheduleEntity) {
      // The id is bound twice, into SET at index 1 and into WHERE at index 15, with the same
      // value. The row therefore keeps its key, and every other column is overwritten with the
      // entity's values.
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.content)
      statement.bindLong(4, entity.startTime)
      if (entity.endTime == null) statement.bindNull(5) else statement.bindLong(5, entity.endTime)
      if (entity.reminderTime == null) statement.bindNull(6) else statement.bindLong(6, entity.reminderTime)
      statement.bindLong(7, entity.priority.toLong())
      statement.bindLong(8, entity.urgency.toLong())
      statement.bindLong(9, entity.difficulty.toLong())
      statement.bindLong(10, if (entity.isCompleted) 1L else 0L)
      statement.bindText(11, entity.category)
      if (entity.agentTaskId == null) statement.bindNull(12) else statement.bindLong(12, entity.agentTaskId)
      statement.bindLong(13, entity.createdAt)
      statement.bindLong(14, entity.updatedAt)
      // An entity whose id matches no row updates nothing and raises no error.
      statement.bindLong(15, entity.id)
    }
  }

  /**
   * Runs the insert in a write transaction and returns the row id the database reports for the
   * inserted row. For an entity with id 0, that is the newly assigned key.
   */
  public override suspend fun insertSchedule(schedule: ScheduleEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfScheduleEntityReplace.insertAndReturnId(_connection, schedule)
  }

  /**
   * Runs the update in a write transaction. The changed-row count from handle is dropped, so
   * callers cannot tell from the return value whether the row existed.
   */
  public override suspend fun updateSchedule(schedule: ScheduleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfScheduleEntity.handle(_connection, schedule)
  }

  /**
   * Deletes the schedule with this id. A missing id deletes nothing and raises no error.
   */
  public override suspend fun deleteSchedule(id: Long): Unit {
    val _sql: String = "DELETE FROM schedules WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // DELETE returns no rows, so the single step call only executes the statement.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the schedule with this id or null. The read is read-only and runs outside a
   * transaction.
   */
  public override suspend fun getScheduleById(id: Long): ScheduleEntity? {
    val _sql: String = "SELECT * FROM schedules WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Column indexes are resolved by name, so a renamed or missing column throws here before
        // any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfReminderTime: Int = getColumnIndexOrThrow(_stmt, "reminder_time")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfUrgency: Int = getColumnIndexOrThrow(_stmt, "urgency")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "is_completed")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAgentTaskId: Int = getColumnIndexOrThrow(_stmt, "agent_task_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // One step is enough because id selects at most one row; false means no match and leaves
        // the result null.
        val _result: ScheduleEntity?
        if (_stmt.step()) {
          // end_time, reminder_time and agent_task_id are checked with isNull first, so an absent
          // value stays null instead of becoming a number. priority, urgency and difficulty are
          // narrowed from Long to Int and would wrap outside the Int range. Any nonzero
          // is_completed reads as true, so 1 and, for example, 2 both map to a completed item.
          _result = ScheduleEntity(
            id = _stmt.getLong(_columnIndexOfId),
            title = _stmt.getText(_columnIndexOfTitle),
            content = _stmt.getText(_columnIndexOfContent),
            startTime = _stmt.getLong(_columnIndexOfStartTime),
            endTime = if (_stmt.isNull(_columnIndexOfEndTime)) null else _stmt.getLong(_columnIndexOfEndTime),
            reminderTime = if (_stmt.isNull(_columnIndexOfReminderTime)) null else _stmt.getLong(_columnIndexOfReminderTime),
            priority = _stmt.getLong(_columnIndexOfPriority).toInt(),
            urgency = _stmt.getLong(_columnIndexOfUrgency).toInt(),
            difficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt(),
            isCompleted = _stmt.getLong(_columnIndexOfIsCompleted).toInt() != 0,
            category = _stmt.getText(_columnIndexOfCategory),
            agentTaskId = if (_stmt.isNull(_columnIndexOfAgentTaskId)) null else _stmt.getLong(_columnIndexOfAgentTaskId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
          )
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally frees the statement even when a lookup or mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits every schedule sorted by start_time on collection and again after each change to
   * schedules. An empty table emits an empty list.
   */
  public override fun getAllSchedules(): Flow<List<ScheduleEntity>> {
    val _sql: String = "SELECT * FROM schedules ORDER BY start_time ASC"
    // The false means no transaction. The table name list decides which writes cause a re-query.
    return createFlow(__db, false, arrayOf("schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfReminderTime: Int = getColumnIndexOrThrow(_stmt, "reminder_time")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfUrgency: Int = getColumnIndexOrThrow(_stmt, "urgency")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "is_completed")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAgentTaskId: Int = getColumnIndexOrThrow(_stmt, "agent_task_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ScheduleEntity> = mutableListOf()
        // Each step advances one row until the result set is exhausted; every row becomes one list
        // item.
        while (_stmt.step()) {
          val _item: ScheduleEntity = ScheduleEntity(
            id = _stmt.getLong(_columnIndexOfId),
            title = _stmt.getText(_columnIndexOfTitle),
            content = _stmt.getText(_columnIndexOfContent),
            startTime = _stmt.getLong(_columnIndexOfStartTime),
            endTime = if (_stmt.isNull(_columnIndexOfEndTime)) null else _stmt.getLong(_columnIndexOfEndTime),
            reminderTime = if (_stmt.isNull(_columnIndexOfReminderTime)) null else _stmt.getLong(_columnIndexOfReminderTime),
            priority = _stmt.getLong(_columnIndexOfPriority).toInt(),
            urgency = _stmt.getLong(_columnIndexOfUrgency).toInt(),
            difficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt(),
            isCompleted = _stmt.getLong(_columnIndexOfIsCompleted).toInt() != 0,
            category = _stmt.getText(_columnIndexOfCategory),
            agentTaskId = if (_stmt.isNull(_columnIndexOfAgentTaskId)) null else _stmt.getLong(_columnIndexOfAgentTaskId),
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
   * Uses the same mapping as getAllSchedules but keeps only rows with is_completed = 0. Saving an
   * item as completed through updateSchedule drops it from the next emission.
   */
  public override fun getAllPending(): Flow<List<ScheduleEntity>> {
    val _sql: String = "SELECT * FROM schedules WHERE is_completed = 0 ORDER BY start_time ASC"
    return createFlow(__db, false, arrayOf("schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfReminderTime: Int = getColumnIndexOrThrow(_stmt, "reminder_time")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfUrgency: Int = getColumnIndexOrThrow(_stmt, "urgency")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "is_completed")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAgentTaskId: Int = getColumnIndexOrThrow(_stmt, "agent_task_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ScheduleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduleEntity = ScheduleEntity(
            id = _stmt.getLong(_columnIndexOfId),
            title = _stmt.getText(_columnIndexOfTitle),
            content = _stmt.getText(_columnIndexOfContent),
            startTime = _stmt.getLong(_columnIndexOfStartTime),
            endTime = if (_stmt.isNull(_columnIndexOfEndTime)) null else _stmt.getLong(_columnIndexOfEndTime),
            reminderTime = if (_stmt.isNull(_columnIndexOfReminderTime)) null else _stmt.getLong(_columnIndexOfReminderTime),
            priority = _stmt.getLong(_columnIndexOfPriority).toInt(),
            urgency = _stmt.getLong(_columnIndexOfUrgency).toInt(),
            difficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt(),
            isCompleted = _stmt.getLong(_columnIndexOfIsCompleted).toInt() != 0,
            category = _stmt.getText(_columnIndexOfCategory),
            agentTaskId = if (_stmt.isNull(_columnIndexOfAgentTaskId)) null else _stmt.getLong(_columnIndexOfAgentTaskId),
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
   * Emits schedules whose start_time lies in the half-open range [startOfDay, endOfDay). With
   * startOfDay 1000 and endOfDay 2000, start_time 1000 is included and 2000 is left for the next
   * range, so back-to-back ranges never list an item twice. Only start_time is compared, so an
   * item starting inside the range appears even when its end_time falls later. The bounds are
   * whatever the caller passes.
   */
  public override fun getSchedulesForDay(startOfDay: Long, endOfDay: Long): Flow<List<ScheduleEntity>> {
    val _sql: String = "SELECT * FROM schedules WHERE start_time >= ? AND start_time < ? ORDER BY start_time ASC"
    return createFlow(__db, false, arrayOf("schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startOfDay)
        // The second placeholder takes endOfDay, so the index moves from 1 to 2 between the two
        // binds.
        _argIndex++
        _stmt.bindLong(_argIndex, endOfDay)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfReminderTime: Int = getColumnIndexOrThrow(_stmt, "reminder_time")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfUrgency: Int = getColumnIndexOrThrow(_stmt, "urgency")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "is_completed")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAgentTaskId: Int = getColumnIndexOrThrow(_stmt, "agent_task_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ScheduleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduleEntity = ScheduleEntity(
            id = _stmt.getLong(_columnIndexOfId),
            title = _stmt.getText(_columnIndexOfTitle),
            content = _stmt.getText(_columnIndexOfContent),
            startTime = _stmt.getLong(_columnIndexOfStartTime),
            endTime = if (_stmt.isNull(_columnIndexOfEndTime)) null else _stmt.getLong(_columnIndexOfEndTime),
            reminderTime = if (_stmt.isNull(_columnIndexOfReminderTime)) null else _stmt.getLong(_columnIndexOfReminderTime),
            priority = _stmt.getLong(_columnIndexOfPriority).toInt(),
            urgency = _stmt.getLong(_columnIndexOfUrgency).toInt(),
            difficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt(),
            isCompleted = _stmt.getLong(_columnIndexOfIsCompleted).toInt() != 0,
            category = _stmt.getText(_columnIndexOfCategory),
            agentTaskId = if (_stmt.isNull(_columnIndexOfAgentTaskId)) null else _stmt.getLong(_columnIndexOfAgentTaskId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
          )
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed on every path, including when binding or mapping throws.
        _stmt.close()
      }
    }
  }
  public companion object {
    /**
     * Empty because every column maps straight to an integer or text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
