/*
 * Maps rows of the agent_tasks table to AgentTaskEntity objects and back, implementing
 * AgentTaskDAO on a RoomDatabase. Three statement adapters are built once in init and shared by
 * the insert, delete and update methods, which run them on a writing connection inside a
 * transaction through performSuspending. Reads prepare a SELECT, bind arguments, look up column
 * indices by name, turn each row into an entity and always close the statement in a finally block.
 * Two queries return Flows that re-run whenever agent_tasks changes. claimAndChainNext runs the
 * interface's default body inside one transaction, and markTaskExecuted reports whether it
 * actually flipped a task.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass
import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

/**
 * Takes the database once at construction. Every query and write below reaches SQLite only through
 * it.
 */
public class AgentTaskDAO_Impl(
  __db: RoomDatabase,
) : AgentTaskDAO {
  /**
   * The single database handle passed to performSuspending, performInTransactionSuspending and
   * createFlow by every method.
   */
  private val __db: RoomDatabase

  /**
   * Reused for every insertTask call. It holds the INSERT OR REPLACE statement and its binding
   * order.
   */
  private val __insertAdapterOfAgentTaskEntity: EntityInsertAdapter<AgentTaskEntity>

  private val __deleteAdapterOfAgentTaskEntity: EntityDeleteOrUpdateAdapter<AgentTaskEntity>

  private val __updateAdapterOfAgentTaskEntity: EntityDeleteOrUpdateAdapter<AgentTaskEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfAgentTaskEntity = object : EntityInsertAdapter<AgentTaskEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new rowid. Any other id is
      // written as given, and OR REPLACE overwrites a conflicting row instead of failing. For
      // example, id 0 inserts a new row, while id 7 with row 7 present replaces row 7.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `agent_tasks` (`id`,`assistant_id`,`task_type`,`task_data`,`scheduled_time`,`end_time`,`repeat_interval`,`is_executed`,`created_at`,`model`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Binding positions 1 to 10 must follow the column list in the query exactly. A shifted
      // index would store values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: AgentTaskEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.assistantId)
        statement.bindText(3, entity.taskType)
        statement.bindText(4, entity.taskData)
        statement.bindLong(5, entity.scheduledTime)
        // endTime is nullable, so a null value is bound as SQL NULL rather than a number.
        val _tmpEndTime: Long? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpEndTime)
        }
        statement.bindLong(7, entity.repeatInterval)
        // The Boolean is stored as 1 or 0. The reading code below treats any nonzero value as
        // true.
        val _tmp: Int = if (entity.isExecuted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.createdAt)
        // model is nullable and is bound as NULL when absent.
        val _tmpModel: String? = entity.model
        if (_tmpModel == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpModel)
        }
      }
    }
    // Deletes by primary key only. All other fields of the passed entity are ignored, so a stale
    // copy still deletes the row.
    this.__deleteAdapterOfAgentTaskEntity = object : EntityDeleteOrUpdateAdapter<AgentTaskEntity>() {
      protected override fun createQuery(): String =
          "DELETE FROM `agent_tasks` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AgentTaskEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfAgentTaskEntity = object : EntityDeleteOrUpdateAdapter<AgentTaskEntity>() {
      // Every column is rewritten, including id, for the row matched by the WHERE id. OR ABORT
      // makes a constraint violation fail this statement and undo its change.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `agent_tasks` SET `id` = ?,`assistant_id` = ?,`task_type` = ?,`task_data` = ?,`scheduled_time` = ?,`end_time` = ?,`repeat_interval` = ?,`is_executed` = ?,`created_at` = ?,`model` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AgentTaskEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.assistantId)
        statement.bindText(3, entity.taskType)
        statement.bindText(4, entity.taskData)
        statement.bindLong(5, entity.scheduledTime)
        val _tmpEndTime: Long? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpEndTime)
        }
        statement.bindLong(7, entity.repeatInterval)
        val _tmp: Int = if (entity.isExecuted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.createdAt)
        val _tmpModel: String? = entity.model
        if (_tmpModel == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpModel)
        }
        // Position 11 feeds the WHERE clause with the same id used in SET, so the primary key
        // never changes through this method.
        statement.bindLong(11, entity.id)
      }
    }
  }

  /**
   * Writes inside a transaction on a non-read-only connection. The returned value is the row id of
   * the inserted row, which is the newly assigned id when the entity's id was 0.
   */
  public override suspend fun insertTask(task: AgentTaskEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAgentTaskEntity.insertAndReturnId(_connection, task)
    _result
  }

  /**
   * Removes the row whose id matches task.id. A missing id deletes nothing and raises no error,
   * and the changed-row count is not returned.
   */
  public override suspend fun deleteTask(task: AgentTaskEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfAgentTaskEntity.handle(_connection, task)
  }

  /**
   * Overwrites the row with task.id using all of the entity's fields. If no row has that id,
   * nothing changes and no error is raised.
   */
  public override suspend fun updateTask(task: AgentTaskEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAgentTaskEntity.handle(_connection, task)
  }

  // Runs the interface's default implementation inside a transaction
  public override suspend fun claimAndChainNext(task: AgentTaskEntity, nextScheduledTime: Long?): Pair<Boolean, AgentTaskEntity?> = performInTransactionSuspending(__db) {
    // Whatever the default body reads and writes commits together. If it throws, all of its writes
    // are rolled back, and its Pair result is passed through unchanged.
    super@AgentTaskDAO_Impl.claimAndChainNext(task, nextScheduledTime)
  }

  /**
   * Runs read-only without a transaction. Returns null when no row has the given id.
   */
  public override suspend fun getTaskById(id: Long): AgentTaskEntity? {
    val _sql: String = "SELECT * FROM agent_tasks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Indices are resolved by column name once, before any row is stepped. A missing column
        // throws here instead of producing a wrong read later.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfTaskData: Int = getColumnIndexOrThrow(_stmt, "task_data")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduled_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfRepeatInterval: Int = getColumnIndexOrThrow(_stmt, "repeat_interval")
        val _columnIndexOfIsExecuted: Int = getColumnIndexOrThrow(_stmt, "is_executed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _result: AgentTaskEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpTaskData: String
          _tmpTaskData = _stmt.getText(_columnIndexOfTaskData)
          val _tmpScheduledTime: Long
          _tmpScheduledTime = _stmt.getLong(_columnIndexOfScheduledTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpRepeatInterval: Long
          _tmpRepeatInterval = _stmt.getLong(_columnIndexOfRepeatInterval)
          val _tmpIsExecuted: Boolean
          val _tmp: Int
          // Any nonzero stored value maps to true. For example, 1 and 2 both read as executed.
          _tmp = _stmt.getLong(_columnIndexOfIsExecuted).toInt()
          _tmpIsExecuted = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          _result = AgentTaskEntity(
              id = _tmpId,
              assistantId = _tmpAssistantId,
              taskType = _tmpTaskType,
              taskData = _tmpTaskData,
              scheduledTime = _tmpScheduledTime,
              endTime = _tmpEndTime,
              repeatInterval = _tmpRepeatInterval,
              isExecuted = _tmpIsExecuted,
              createdAt = _tmpCreatedAt,
              model = _tmpModel,
          )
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

  /**
   * Returns a Flow instead of suspending, so the query runs when the Flow is collected. Because
   * agent_tasks is listed as the observed table, the Flow re-runs and emits a fresh list after
   * each change to it. Results are ordered by scheduled_time ascending.
   */
  public override fun getTasksByAssistant(assistantId: String): Flow<List<AgentTaskEntity>> {
    val _sql: String = "SELECT * FROM agent_tasks WHERE assistant_id = ? ORDER BY scheduled_time ASC"
    return createFlow(__db, false, arrayOf("agent_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfTaskData: Int = getColumnIndexOrThrow(_stmt, "task_data")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduled_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfRepeatInterval: Int = getColumnIndexOrThrow(_stmt, "repeat_interval")
        val _columnIndexOfIsExecuted: Int = getColumnIndexOrThrow(_stmt, "is_executed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        // Stays empty, never null, when the assistant has no tasks.
        val _result: MutableList<AgentTaskEntity> = mutableListOf<AgentTaskEntity>()
        while (_stmt.step()) {
          val _item: AgentTaskEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpTaskData: String
          _tmpTaskData = _stmt.getText(_columnIndexOfTaskData)
          val _tmpScheduledTime: Long
          _tmpScheduledTime = _stmt.getLong(_columnIndexOfScheduledTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpRepeatInterval: Long
          _tmpRepeatInterval = _stmt.getLong(_columnIndexOfRepeatInterval)
          val _tmpIsExecuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsExecuted).toInt()
          _tmpIsExecuted = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          // Arguments are positional, so their order must match AgentTaskEntity's constructor
          // parameters.
          _item = AgentTaskEntity(_tmpId,_tmpAssistantId,_tmpTaskType,_tmpTaskData,_tmpScheduledTime,_tmpEndTime,_tmpRepeatInterval,_tmpIsExecuted,_tmpCreatedAt,_tmpModel)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects tasks that are not yet executed and are due at or before currentTime. For example,
   * with currentTime 1000, tasks scheduled at 900 and 1000 are returned and one at 1001 is not.
   * The query has no ORDER BY, so result order is not defined.
   */
  public override suspend fun getPendingTasks(currentTime: Long): List<AgentTaskEntity> {
    val _sql: String = "SELECT * FROM agent_tasks WHERE is_executed = 0 AND scheduled_time <= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, currentTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfTaskData: Int = getColumnIndexOrThrow(_stmt, "task_data")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduled_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfRepeatInterval: Int = getColumnIndexOrThrow(_stmt, "repeat_interval")
        val _columnIndexOfIsExecuted: Int = getColumnIndexOrThrow(_stmt, "is_executed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        // An empty list means nothing is due.
        val _result: MutableList<AgentTaskEntity> = mutableListOf<AgentTaskEntity>()
        while (_stmt.step()) {
          val _item: AgentTaskEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpTaskData: String
          _tmpTaskData = _stmt.getText(_columnIndexOfTaskData)
          val _tmpScheduledTime: Long
          _tmpScheduledTime = _stmt.getLong(_columnIndexOfScheduledTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpRepeatInterval: Long
          _tmpRepeatInterval = _stmt.getLong(_columnIndexOfRepeatInterval)
          val _tmpIsExecuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsExecuted).toInt()
          _tmpIsExecuted = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          _item = AgentTaskEntity(_tmpId,_tmpAssistantId,_tmpTaskType,_tmpTaskData,_tmpScheduledTime,_tmpEndTime,_tmpRepeatInterval,_tmpIsExecuted,_tmpCreatedAt,_tmpModel)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every task in scheduled_time order, executed or not. Like getTasksByAssistant, it
   * re-emits whenever agent_tasks changes.
   */
  public override fun getAllTasks(): Flow<List<AgentTaskEntity>> {
    val _sql: String = "SELECT * FROM agent_tasks ORDER BY scheduled_time ASC"
    return createFlow(__db, false, arrayOf("agent_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfTaskData: Int = getColumnIndexOrThrow(_stmt, "task_data")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduled_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfRepeatInterval: Int = getColumnIndexOrThrow(_stmt, "repeat_interval")
        val _columnIndexOfIsExecuted: Int = getColumnIndexOrThrow(_stmt, "is_executed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _result: MutableList<AgentTaskEntity> = mutableListOf<AgentTaskEntity>()
        while (_stmt.step()) {
          val _item: AgentTaskEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpTaskData: String
          _tmpTaskData = _stmt.getText(_columnIndexOfTaskData)
          val _tmpScheduledTime: Long
          _tmpScheduledTime = _stmt.getLong(_columnIndexOfScheduledTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpRepeatInterval: Long
          _tmpRepeatInterval = _stmt.getLong(_columnIndexOfRepeatInterval)
          val _tmpIsExecuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsExecuted).toInt()
          _tmpIsExecuted = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          _item = AgentTaskEntity(_tmpId,_tmpAssistantId,_tmpTaskType,_tmpTaskData,_tmpScheduledTime,_tmpEndTime,_tmpRepeatInterval,_tmpIsExecuted,_tmpCreatedAt,_tmpModel)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row with is_executed = 1 in one statement. Pending tasks are untouched, and the
   * number deleted is not reported.
   */
  public override suspend fun deleteExecutedTasks(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM agent_tasks WHERE is_executed = 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A single step runs the whole DELETE. The statement produces no rows to iterate.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The is_executed = 0 condition lets only the first call succeed for a task. It returns 1 when
   * this call marked the task and 0 when the task was already executed or the id does not exist. A
   * caller can therefore use a result of 1 as proof that it alone claimed the task.
   */
  public override suspend fun markTaskExecuted(id: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE agent_tasks SET is_executed = 1 WHERE id = ? AND is_executed = 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      // The changed-row count is read on the same connection right after the UPDATE, so it
      // reflects this statement's effect.
      val _result: Int = getTotalChangedRows(_connection)
      _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to Long, String or Boolean, so no
     * type converter classes are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
