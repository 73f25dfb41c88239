/*
 * Stores background tasks in the background_tasks table and drives them through two state machines
 * using conditional SQL updates. status moves from QUEUED to RUNNING and COMMITTING and ends as
 * SUCCEEDED, FAILED or CANCELLED, while callback_state moves from NONE through PENDING, DELIVERING
 * and INJECTED to COMPLETED or ABANDONED. Every write runs in a write transaction and returns the
 * number of rows changed, so 1 means the transition happened and 0 means the row was absent or not
 * in the expected state or owner. Reads map rows field by field into BackgroundTaskEntity, and
 * observeTaskById re-runs the same lookup whenever the table changes.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity

@Suppress("UNCHECKED_CAST")
public class BackgroundTaskDao_Impl(
  private val __db: RoomDatabase,
) : BackgroundTaskDao {
  /**
   * Created once in init and shared by every insertTask call; it pairs the INSERT text with the
   * code that binds one entity's 23 fields to that statement's placeholders.
   */
  private val __insertAdapterOfBackgroundTaskEntity: EntityInsertAdapter<BackgroundTaskEntity>

  init {
    // The adapter's insert prepares the createQuery SQL on the connection it is handed, calls bind
    // with the entity and executes the statement. This object keeps no connection or entity
    // between calls, which is why one instance can serve every insertTask.
    this.__insertAdapterOfBackgroundTaskEntity = object : EntityInsertAdapter<BackgroundTaskEntity>() {
      // INSERT OR ABORT means a constraint conflict, such as a repeated unique key, aborts this
      // statement and the call fails with an exception instead of replacing or skipping the
      // existing row. The column list fixes the placeholder numbers used in bind: id is 1,
      // task_type is 2, and so on up to progress_json at 23. Adding, removing or moving a column
      // here means renumbering every bind call below to match, or values land in the wrong
      // columns.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `background_tasks` (`id`,`task_type`,`ref_key`,`status`,`payload_json`,`result_json`,`error_message`,`agent_id`,`conversation_id`,`source_turn_id`,`completion_policy`,`callback_state`,`callback_claimed_at`,`callback_attempt_count`,`callback_last_error`,`created_at`,`started_at`,`completed_at`,`deadline_at`,`retry_count`,`execution_id`,`lease_expires_at`,`progress_json`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based. Non-null fields are bound directly; each nullable field is
      // copied into a local once and bound with bindNull when it is null, because bindText and
      // bindLong take only non-null values.
      protected override fun bind(statement: SQLiteStatement, entity: BackgroundTaskEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.taskType)
        statement.bindText(3, entity.refKey)
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.payloadJson)
        // result_json and the other nullable text fields are stored as SQL NULL rather than an
        // empty string when absent, so the read side can turn them back into null with isNull.
        val _tmpResultJson: String? = entity.resultJson
        if (_tmpResultJson == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpResultJson)
        }
        val _tmpErrorMessage: String? = entity.errorMessage
        if (_tmpErrorMessage == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpErrorMessage)
        }
        // agent_id, conversation_id and source_turn_id may be NULL; a task stored with a NULL
        // conversation_id is never returned by getRecentTasksByConversation, because NULL = ? is
        // never true in SQL.
        val _tmpAgentId: String? = entity.agentId
        if (_tmpAgentId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpAgentId)
        }
        val _tmpConversationId: String? = entity.conversationId
        if (_tmpConversationId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpConversationId)
        }
        val _tmpSourceTurnId: String? = entity.sourceTurnId
        if (_tmpSourceTurnId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpSourceTurnId)
        }
        // completion_policy and callback_state are always written as text. The callback updates
        // below compare callback_state with fixed literals such as 'NONE' and 'PENDING', so a task
        // inserted with any other spelling is never picked up by markCallbackPending or the later
        // callback steps.
        statement.bindText(11, entity.completionPolicy)
        statement.bindText(12, entity.callbackState)
        // Nullable timestamps are bound as NULL when absent. This matters later: the lease checks
        // treat a NULL lease_expires_at as expired, while the delivery checks treat a NULL
        // callback_claimed_at as never expired.
        val _tmpCallbackClaimedAt: Long? = entity.callbackClaimedAt
        if (_tmpCallbackClaimedAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpCallbackClaimedAt)
        }
        // Int counters are widened to Long for binding and narrowed back with toInt when read, so
        // any value in Int range round-trips unchanged, e.g. 3 is stored as 3 and read back as 3.
        statement.bindLong(14, entity.callbackAttemptCount.toLong())
        val _tmpCallbackLastError: String? = entity.callbackLastError
        if (_tmpCallbackLastError == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpCallbackLastError)
        }
        // created_at is the sort key for every list query in this class: ascending for the active
        // and callback lists, descending for the per-conversation list.
        statement.bindLong(16, entity.createdAt)
        val _tmpStartedAt: Long? = entity.startedAt
        if (_tmpStartedAt == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpStartedAt)
        }
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpCompletedAt)
        }
        // deadline_at is non-null and is only written and read back here; no query in this class
        // filters or sorts on it.
        statement.bindLong(19, entity.deadlineAt)
        // retry_count is stored as given; the only statement in this class that changes it
        // afterwards is backToQueued, which adds one.
        statement.bindLong(20, entity.retryCount.toLong())
        // execution_id is what the ownership-checked updates (renewLease, toCommitting,
        // finalizeSucceeded, finalizeFailed, backToQueued) compare against, so whatever value is
        // inserted here is treated as the owner until a claim or reset replaces it.
        val _tmpExecutionId: String? = entity.executionId
        if (_tmpExecutionId == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpExecutionId)
        }
        // lease_expires_at is compared against now by reclaimStaleTask and resetStaleToQueued; a
        // NULL value here makes a RUNNING or COMMITTING row count as stale to both at once.
        val _tmpLeaseExpiresAt: Long? = entity.leaseExpiresAt
        if (_tmpLeaseExpiresAt == null) {
          statement.bindNull(22)
        } else {
          statement.bindLong(22, _tmpLeaseExpiresAt)
        }
        // progress_json is only set here and by renewLease, which replaces it on every successful
        // renewal.
        val _tmpProgressJson: String? = entity.progressJson
        if (_tmpProgressJson == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpProgressJson)
        }
      }
    }
  }

  /**
   * Runs the insert on a writable connection inside a transaction (isReadOnly false, inTransaction
   * true). If INSERT OR ABORT aborts, the exception leaves the call and no row is written.
   */
  public override suspend fun insertTask(task: BackgroundTaskEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBackgroundTaskEntity.insert(_connection, task)
  }

  /**
   * Looks up one task by id and returns it, or null when no row has that id.
   */
  public override suspend fun getTaskById(taskId: String): BackgroundTaskEntity? {
    // SELECT * ties the mapping below to the table's full set of columns; if one of the 23
    // expected columns is missing, getColumnIndexOrThrow fails before any row is read.
    val _sql: String = "SELECT * FROM background_tasks WHERE id = ?"
    // Uses a read-only connection without a transaction (isReadOnly true, inTransaction false);
    // whatever the block returns becomes the function's result.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is closed in finally, so it is released whether mapping returns normally or
      // a column lookup or read throws.
      try {
        // The single placeholder is the id, at index 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        // Column positions are resolved by name rather than assumed from table order, so the
        // mapping does not depend on the physical column order matching the INSERT list.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfRefKey: Int = getColumnIndexOrThrow(_stmt, "ref_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfResultJson: Int = getColumnIndexOrThrow(_stmt, "result_json")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "error_message")
        val _columnIndexOfAgentId: Int = getColumnIndexOrThrow(_stmt, "agent_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSourceTurnId: Int = getColumnIndexOrThrow(_stmt, "source_turn_id")
        val _columnIndexOfCompletionPolicy: Int = getColumnIndexOrThrow(_stmt, "completion_policy")
        val _columnIndexOfCallbackState: Int = getColumnIndexOrThrow(_stmt, "callback_state")
        val _columnIndexOfCallbackClaimedAt: Int = getColumnIndexOrThrow(_stmt, "callback_claimed_at")
        val _columnIndexOfCallbackAttemptCount: Int = getColumnIndexOrThrow(_stmt, "callback_attempt_count")
        val _columnIndexOfCallbackLastError: Int = getColumnIndexOrThrow(_stmt, "callback_last_error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completed_at")
        val _columnIndexOfDeadlineAt: Int = getColumnIndexOrThrow(_stmt, "deadline_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfExecutionId: Int = getColumnIndexOrThrow(_stmt, "execution_id")
        val _columnIndexOfLeaseExpiresAt: Int = getColumnIndexOrThrow(_stmt, "lease_expires_at")
        val _columnIndexOfProgressJson: Int = getColumnIndexOrThrow(_stmt, "progress_json")
        // Assigned exactly once, on one of the two branches of the step() check that follows.
        val _result: BackgroundTaskEntity?
        if (_stmt.step()) {
          // step() is called only once, so at most one row is read; if several rows shared this
          // id, only the first one returned would be mapped.
          val _tmpId: String
          // The non-null text columns (id, task_type, ref_key, status, payload_json) are read with
          // getText directly, since the entity declares them non-null.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpRefKey: String
          _tmpRefKey = _stmt.getText(_columnIndexOfRefKey)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          // Each nullable column is tested with isNull before it is read, so SQL NULL becomes
          // Kotlin null rather than some default value.
          val _tmpResultJson: String?
          if (_stmt.isNull(_columnIndexOfResultJson)) {
            _tmpResultJson = null
          } else {
            _tmpResultJson = _stmt.getText(_columnIndexOfResultJson)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpAgentId: String?
          if (_stmt.isNull(_columnIndexOfAgentId)) {
            _tmpAgentId = null
          } else {
            _tmpAgentId = _stmt.getText(_columnIndexOfAgentId)
          }
          val _tmpConversationId: String?
          if (_stmt.isNull(_columnIndexOfConversationId)) {
            _tmpConversationId = null
          } else {
            _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          }
          val _tmpSourceTurnId: String?
          if (_stmt.isNull(_columnIndexOfSourceTurnId)) {
            _tmpSourceTurnId = null
          } else {
            _tmpSourceTurnId = _stmt.getText(_columnIndexOfSourceTurnId)
          }
          val _tmpCompletionPolicy: String
          _tmpCompletionPolicy = _stmt.getText(_columnIndexOfCompletionPolicy)
          val _tmpCallbackState: String
          _tmpCallbackState = _stmt.getText(_columnIndexOfCallbackState)
          // For Long columns the isNull test is what separates a missing time from zero: SQLite's
          // integer read of a NULL gives 0, so without the test a NULL callback_claimed_at would
          // come back as 0 and look like a real timestamp.
          val _tmpCallbackClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfCallbackClaimedAt)) {
            _tmpCallbackClaimedAt = null
          } else {
            _tmpCallbackClaimedAt = _stmt.getLong(_columnIndexOfCallbackClaimedAt)
          }
          // The stored integer is read as Long and narrowed with toInt; a value outside Int range
          // would keep only its low 32 bits.
          val _tmpCallbackAttemptCount: Int
          _tmpCallbackAttemptCount = _stmt.getLong(_columnIndexOfCallbackAttemptCount).toInt()
          val _tmpCallbackLastError: String?
          if (_stmt.isNull(_columnIndexOfCallbackLastError)) {
            _tmpCallbackLastError = null
          } else {
            _tmpCallbackLastError = _stmt.getText(_columnIndexOfCallbackLastError)
          }
          // created_at and deadline_at are non-null Longs and are read with getLong without a null
          // check.
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpDeadlineAt: Long
          _tmpDeadlineAt = _stmt.getLong(_columnIndexOfDeadlineAt)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpExecutionId: String?
          if (_stmt.isNull(_columnIndexOfExecutionId)) {
            _tmpExecutionId = null
          } else {
            _tmpExecutionId = _stmt.getText(_columnIndexOfExecutionId)
          }
          val _tmpLeaseExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfLeaseExpiresAt)) {
            _tmpLeaseExpiresAt = null
          } else {
            _tmpLeaseExpiresAt = _stmt.getLong(_columnIndexOfLeaseExpiresAt)
          }
          val _tmpProgressJson: String?
          if (_stmt.isNull(_columnIndexOfProgressJson)) {
            _tmpProgressJson = null
          } else {
            _tmpProgressJson = _stmt.getText(_columnIndexOfProgressJson)
          }
          // Named arguments make the constructor call independent of column order; only the names
          // must match the entity's properties.
          _result = BackgroundTaskEntity(
            id = _tmpId,
            taskType = _tmpTaskType,
            refKey = _tmpRefKey,
            status = _tmpStatus,
            payloadJson = _tmpPayloadJson,
            resultJson = _tmpResultJson,
            errorMessage = _tmpErrorMessage,
            agentId = _tmpAgentId,
            conversationId = _tmpConversationId,
            sourceTurnId = _tmpSourceTurnId,
            completionPolicy = _tmpCompletionPolicy,
            callbackState = _tmpCallbackState,
            callbackClaimedAt = _tmpCallbackClaimedAt,
            callbackAttemptCount = _tmpCallbackAttemptCount,
            callbackLastError = _tmpCallbackLastError,
            createdAt = _tmpCreatedAt,
            startedAt = _tmpStartedAt,
            completedAt = _tmpCompletedAt,
            deadlineAt = _tmpDeadlineAt,
            retryCount = _tmpRetryCount,
            executionId = _tmpExecutionId,
            leaseExpiresAt = _tmpLeaseExpiresAt,
            progressJson = _tmpProgressJson,
          )
        } else {
          // A missing row yields null rather than an exception.
          _result = null
        }
        // return@performSuspending returns from the lambda, and performSuspending passes that
        // value on as the function's result; the finally block closes the statement before that.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a cold Flow that runs the same single-row lookup as getTaskById when collected and
   * runs it again each time background_tasks is invalidated. Each emission is the row as it is at
   * that moment, or null if it does not exist yet or has been removed.
   */
  public override fun observeTaskById(taskId: String): Flow<BackgroundTaskEntity?> {
    val _sql: String = "SELECT * FROM background_tasks WHERE id = ?"
    // The table list decides which invalidations trigger a re-query: any write to
    // background_tasks, including writes to other tasks' rows, re-runs this lookup. inTransaction
    // is false, so each run reads outside a transaction.
    return createFlow(__db, false, arrayOf("background_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // A fresh statement is prepared for every run of the Flow and closed in finally when that
      // run ends, so no statement is held between emissions.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        // Column indexes are looked up again on each run because each run works with a newly
        // prepared statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfRefKey: Int = getColumnIndexOrThrow(_stmt, "ref_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfResultJson: Int = getColumnIndexOrThrow(_stmt, "result_json")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "error_message")
        val _columnIndexOfAgentId: Int = getColumnIndexOrThrow(_stmt, "agent_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSourceTurnId: Int = getColumnIndexOrThrow(_stmt, "source_turn_id")
        val _columnIndexOfCompletionPolicy: Int = getColumnIndexOrThrow(_stmt, "completion_policy")
        val _columnIndexOfCallbackState: Int = getColumnIndexOrThrow(_stmt, "callback_state")
        val _columnIndexOfCallbackClaimedAt: Int = getColumnIndexOrThrow(_stmt, "callback_claimed_at")
        val _columnIndexOfCallbackAttemptCount: Int = getColumnIndexOrThrow(_stmt, "callback_attempt_count")
        val _columnIndexOfCallbackLastError: Int = getColumnIndexOrThrow(_stmt, "callback_last_error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completed_at")
        val _columnIndexOfDeadlineAt: Int = getColumnIndexOrThrow(_stmt, "deadline_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfExecutionId: Int = getColumnIndexOrThrow(_stmt, "execution_id")
        val _columnIndexOfLeaseExpiresAt: Int = getColumnIndexOrThrow(_stmt, "lease_expires_at")
        val _columnIndexOfProgressJson: Int = getColumnIndexOrThrow(_stmt, "progress_json")
        val _result: BackgroundTaskEntity?
        if (_stmt.step()) {
          // This mapping repeats the one in getTaskById field for field; a change to the entity or
          // the table has to be made in every copy in this class, or different methods will build
          // entities differently.
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpRefKey: String
          _tmpRefKey = _stmt.getText(_columnIndexOfRefKey)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpResultJson: String?
          if (_stmt.isNull(_columnIndexOfResultJson)) {
            _tmpResultJson = null
          } else {
            _tmpResultJson = _stmt.getText(_columnIndexOfResultJson)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpAgentId: String?
          if (_stmt.isNull(_columnIndexOfAgentId)) {
            _tmpAgentId = null
          } else {
            _tmpAgentId = _stmt.getText(_columnIndexOfAgentId)
          }
          val _tmpConversationId: String?
          if (_stmt.isNull(_columnIndexOfConversationId)) {
            _tmpConversationId = null
          } else {
            _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          }
          val _tmpSourceTurnId: String?
          if (_stmt.isNull(_columnIndexOfSourceTurnId)) {
            _tmpSourceTurnId = null
          } else {
            _tmpSourceTurnId = _stmt.getText(_columnIndexOfSourceTurnId)
          }
          val _tmpCompletionPolicy: String
          _tmpCompletionPolicy = _stmt.getText(_columnIndexOfCompletionPolicy)
          val _tmpCallbackState: String
          _tmpCallbackState = _stmt.getText(_columnIndexOfCallbackState)
          val _tmpCallbackClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfCallbackClaimedAt)) {
            _tmpCallbackClaimedAt = null
          } else {
            // As in the other lookups, callback_claimed_at stays null here for an unclaimed
            // callback instead of reading as 0.
            _tmpCallbackClaimedAt = _stmt.getLong(_columnIndexOfCallbackClaimedAt)
          }
          val _tmpCallbackAttemptCount: Int
          _tmpCallbackAttemptCount = _stmt.getLong(_columnIndexOfCallbackAttemptCount).toInt()
          val _tmpCallbackLastError: String?
          if (_stmt.isNull(_columnIndexOfCallbackLastError)) {
            _tmpCallbackLastError = null
          } else {
            _tmpCallbackLastError = _stmt.getText(_columnIndexOfCallbackLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpDeadlineAt: Long
          _tmpDeadlineAt = _stmt.getLong(_columnIndexOfDeadlineAt)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpExecutionId: String?
          if (_stmt.isNull(_columnIndexOfExecutionId)) {
            _tmpExecutionId = null
          } else {
            _tmpExecutionId = _stmt.getText(_columnIndexOfExecutionId)
          }
          val _tmpLeaseExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfLeaseExpiresAt)) {
            _tmpLeaseExpiresAt = null
          } else {
            _tmpLeaseExpiresAt = _stmt.getLong(_columnIndexOfLeaseExpiresAt)
          }
          val _tmpProgressJson: String?
          if (_stmt.isNull(_columnIndexOfProgressJson)) {
            _tmpProgressJson = null
          } else {
            _tmpProgressJson = _stmt.getText(_columnIndexOfProgressJson)
          }
          // This entity is what the Flow emits for the current run.
          _result = BackgroundTaskEntity(
            id = _tmpId,
            taskType = _tmpTaskType,
            refKey = _tmpRefKey,
            status = _tmpStatus,
            payloadJson = _tmpPayloadJson,
            resultJson = _tmpResultJson,
            errorMessage = _tmpErrorMessage,
            agentId = _tmpAgentId,
            conversationId = _tmpConversationId,
            sourceTurnId = _tmpSourceTurnId,
            completionPolicy = _tmpCompletionPolicy,
            callbackState = _tmpCallbackState,
            callbackClaimedAt = _tmpCallbackClaimedAt,
            callbackAttemptCount = _tmpCallbackAttemptCount,
            callbackLastError = _tmpCallbackLastError,
            createdAt = _tmpCreatedAt,
            startedAt = _tmpStartedAt,
            completedAt = _tmpCompletedAt,
            deadlineAt = _tmpDeadlineAt,
            retryCount = _tmpRetryCount,
            executionId = _tmpExecutionId,
            leaseExpiresAt = _tmpLeaseExpiresAt,
            progressJson = _tmpProgressJson,
          )
        } else {
          // Emitting null lets collectors react to a task that does not exist or no longer exists.
          _result = null
        }
        // The label returns the value from the createFlow block, making it this run's emission
        // rather than a return from observeTaskById.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists tasks of one task_type and ref_key that are still in progress, meaning status QUEUED,
   * RUNNING or COMMITTING, oldest first. SUCCEEDED, FAILED and CANCELLED rows are left out, so an
   * empty list means nothing for that pair is in flight.
   */
  public override suspend fun getActiveTasksByRef(taskType: String, refKey: String): List<BackgroundTaskEntity> {
    // trimMargin removes everything up to each '|' and drops the first and last lines when blank;
    // the whitespace left around the statement does not change what SQLite executes.
    val _sql: String = """
        |
        |        SELECT * FROM background_tasks
        |        WHERE task_type = ? AND ref_key = ?
        |          AND status IN ('QUEUED', 'RUNNING', 'COMMITTING')
        |        ORDER BY created_at ASC
        |        
        """.trimMargin()
    // Read-only and outside a transaction, like every list query here, so the rows reflect the
    // table at the moment the statement runs.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are numbered in the order they occur in the SQL: task_type is 1 and ref_key
        // is 2.
        _stmt.bindText(_argIndex, taskType)
        _argIndex = 2
        _stmt.bindText(_argIndex, refKey)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfRefKey: Int = getColumnIndexOrThrow(_stmt, "ref_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfResultJson: Int = getColumnIndexOrThrow(_stmt, "result_json")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "error_message")
        val _columnIndexOfAgentId: Int = getColumnIndexOrThrow(_stmt, "agent_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSourceTurnId: Int = getColumnIndexOrThrow(_stmt, "source_turn_id")
        val _columnIndexOfCompletionPolicy: Int = getColumnIndexOrThrow(_stmt, "completion_policy")
        val _columnIndexOfCallbackState: Int = getColumnIndexOrThrow(_stmt, "callback_state")
        val _columnIndexOfCallbackClaimedAt: Int = getColumnIndexOrThrow(_stmt, "callback_claimed_at")
        val _columnIndexOfCallbackAttemptCount: Int = getColumnIndexOrThrow(_stmt, "callback_attempt_count")
        val _columnIndexOfCallbackLastError: Int = getColumnIndexOrThrow(_stmt, "callback_last_error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completed_at")
        val _columnIndexOfDeadlineAt: Int = getColumnIndexOrThrow(_stmt, "deadline_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfExecutionId: Int = getColumnIndexOrThrow(_stmt, "execution_id")
        val _columnIndexOfLeaseExpiresAt: Int = getColumnIndexOrThrow(_stmt, "lease_expires_at")
        val _columnIndexOfProgressJson: Int = getColumnIndexOrThrow(_stmt, "progress_json")
        // Starts empty and is returned as is when no row matches, so callers never receive null.
        val _result: MutableList<BackgroundTaskEntity> = mutableListOf()
        // step() returns true once per result row and false after the last, so the loop maps every
        // row in ORDER BY order.
        while (_stmt.step()) {
          val _item: BackgroundTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpRefKey: String
          _tmpRefKey = _stmt.getText(_columnIndexOfRefKey)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpResultJson: String?
          if (_stmt.isNull(_columnIndexOfResultJson)) {
            _tmpResultJson = null
          } else {
            _tmpResultJson = _stmt.getText(_columnIndexOfResultJson)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpAgentId: String?
          if (_stmt.isNull(_columnIndexOfAgentId)) {
            _tmpAgentId = null
          } else {
            _tmpAgentId = _stmt.getText(_columnIndexOfAgentId)
          }
          val _tmpConversationId: String?
          if (_stmt.isNull(_columnIndexOfConversationId)) {
            _tmpConversationId = null
          } else {
            _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          }
          val _tmpSourceTurnId: String?
          if (_stmt.isNull(_columnIndexOfSourceTurnId)) {
            _tmpSourceTurnId = null
          } else {
            _tmpSourceTurnId = _stmt.getText(_columnIndexOfSourceTurnId)
          }
          val _tmpCompletionPolicy: String
          _tmpCompletionPolicy = _stmt.getText(_columnIndexOfCompletionPolicy)
          val _tmpCallbackState: String
          _tmpCallbackState = _stmt.getText(_columnIndexOfCallbackState)
          val _tmpCallbackClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfCallbackClaimedAt)) {
            _tmpCallbackClaimedAt = null
          } else {
            _tmpCallbackClaimedAt = _stmt.getLong(_columnIndexOfCallbackClaimedAt)
          }
          val _tmpCallbackAttemptCount: Int
          // callback_attempt_count is narrowed to Int here exactly as in the single-row lookups.
          _tmpCallbackAttemptCount = _stmt.getLong(_columnIndexOfCallbackAttemptCount).toInt()
          val _tmpCallbackLastError: String?
          if (_stmt.isNull(_columnIndexOfCallbackLastError)) {
            _tmpCallbackLastError = null
          } else {
            _tmpCallbackLastError = _stmt.getText(_columnIndexOfCallbackLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpDeadlineAt: Long
          _tmpDeadlineAt = _stmt.getLong(_columnIndexOfDeadlineAt)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpExecutionId: String?
          if (_stmt.isNull(_columnIndexOfExecutionId)) {
            _tmpExecutionId = null
          } else {
            _tmpExecutionId = _stmt.getText(_columnIndexOfExecutionId)
          }
          val _tmpLeaseExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfLeaseExpiresAt)) {
            _tmpLeaseExpiresAt = null
          } else {
            _tmpLeaseExpiresAt = _stmt.getLong(_columnIndexOfLeaseExpiresAt)
          }
          val _tmpProgressJson: String?
          if (_stmt.isNull(_columnIndexOfProgressJson)) {
            _tmpProgressJson = null
          } else {
            _tmpProgressJson = _stmt.getText(_columnIndexOfProgressJson)
          }
          _item = BackgroundTaskEntity(
            id = _tmpId,
            taskType = _tmpTaskType,
            refKey = _tmpRefKey,
            status = _tmpStatus,
            payloadJson = _tmpPayloadJson,
            resultJson = _tmpResultJson,
            errorMessage = _tmpErrorMessage,
            agentId = _tmpAgentId,
            conversationId = _tmpConversationId,
            sourceTurnId = _tmpSourceTurnId,
            completionPolicy = _tmpCompletionPolicy,
            callbackState = _tmpCallbackState,
            callbackClaimedAt = _tmpCallbackClaimedAt,
            callbackAttemptCount = _tmpCallbackAttemptCount,
            callbackLastError = _tmpCallbackLastError,
            createdAt = _tmpCreatedAt,
            startedAt = _tmpStartedAt,
            completedAt = _tmpCompletedAt,
            deadlineAt = _tmpDeadlineAt,
            retryCount = _tmpRetryCount,
            executionId = _tmpExecutionId,
            leaseExpiresAt = _tmpLeaseExpiresAt,
            progressJson = _tmpProgressJson,
          )
          // Rows are appended in the order SQLite returns them, so the list stays oldest first;
          // rows with equal created_at come in an order SQL does not fix.
          _result.add(_item)
        }
        // Each call builds a new list, so changes made by the caller do not affect later results.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same in-progress status filter as getActiveTasksByRef but without the task_type and
   * ref_key condition, so it returns every QUEUED, RUNNING or COMMITTING task in the table, oldest
   * first.
   */
  public override suspend fun getAllActiveTasks(): List<BackgroundTaskEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM background_tasks
        |        WHERE status IN ('QUEUED', 'RUNNING', 'COMMITTING')
        |        ORDER BY created_at ASC
        |        
        """.trimMargin()
    // This query has no placeholders, so nothing is bound before the columns are resolved.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfRefKey: Int = getColumnIndexOrThrow(_stmt, "ref_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfResultJson: Int = getColumnIndexOrThrow(_stmt, "result_json")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "error_message")
        val _columnIndexOfAgentId: Int = getColumnIndexOrThrow(_stmt, "agent_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSourceTurnId: Int = getColumnIndexOrThrow(_stmt, "source_turn_id")
        val _columnIndexOfCompletionPolicy: Int = getColumnIndexOrThrow(_stmt, "completion_policy")
        val _columnIndexOfCallbackState: Int = getColumnIndexOrThrow(_stmt, "callback_state")
        val _columnIndexOfCallbackClaimedAt: Int = getColumnIndexOrThrow(_stmt, "callback_claimed_at")
        val _columnIndexOfCallbackAttemptCount: Int = getColumnIndexOrThrow(_stmt, "callback_attempt_count")
        val _columnIndexOfCallbackLastError: Int = getColumnIndexOrThrow(_stmt, "callback_last_error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completed_at")
        val _columnIndexOfDeadlineAt: Int = getColumnIndexOrThrow(_stmt, "deadline_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfExecutionId: Int = getColumnIndexOrThrow(_stmt, "execution_id")
        val _columnIndexOfLeaseExpiresAt: Int = getColumnIndexOrThrow(_stmt, "lease_expires_at")
        val _columnIndexOfProgressJson: Int = getColumnIndexOrThrow(_stmt, "progress_json")
        // Empty when no task is in progress anywhere in the table.
        val _result: MutableList<BackgroundTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BackgroundTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpRefKey: String
          _tmpRefKey = _stmt.getText(_columnIndexOfRefKey)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpResultJson: String?
          if (_stmt.isNull(_columnIndexOfResultJson)) {
            _tmpResultJson = null
          } else {
            _tmpResultJson = _stmt.getText(_columnIndexOfResultJson)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpAgentId: String?
          if (_stmt.isNull(_columnIndexOfAgentId)) {
            _tmpAgentId = null
          } else {
            _tmpAgentId = _stmt.getText(_columnIndexOfAgentId)
          }
          val _tmpConversationId: String?
          if (_stmt.isNull(_columnIndexOfConversationId)) {
            _tmpConversationId = null
          } else {
            _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          }
          val _tmpSourceTurnId: String?
          if (_stmt.isNull(_columnIndexOfSourceTurnId)) {
            _tmpSourceTurnId = null
          } else {
            _tmpSourceTurnId = _stmt.getText(_columnIndexOfSourceTurnId)
          }
          val _tmpCompletionPolicy: String
          _tmpCompletionPolicy = _stmt.getText(_columnIndexOfCompletionPolicy)
          val _tmpCallbackState: String
          _tmpCallbackState = _stmt.getText(_columnIndexOfCallbackState)
          val _tmpCallbackClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfCallbackClaimedAt)) {
            _tmpCallbackClaimedAt = null
          } else {
            _tmpCallbackClaimedAt = _stmt.getLong(_columnIndexOfCallbackClaimedAt)
          }
          val _tmpCallbackAttemptCount: Int
          _tmpCallbackAttemptCount = _stmt.getLong(_columnIndexOfCallbackAttemptCount).toInt()
          val _tmpCallbackLastError: String?
          if (_stmt.isNull(_columnIndexOfCallbackLastError)) {
            _tmpCallbackLastError = null
          } else {
            _tmpCallbackLastError = _stmt.getText(_columnIndexOfCallbackLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpDeadlineAt: Long
          _tmpDeadlineAt = _stmt.getLong(_columnIndexOfDeadlineAt)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpExecutionId: String?
          if (_stmt.isNull(_columnIndexOfExecutionId)) {
            _tmpExecutionId = null
          } else {
            _tmpExecutionId = _stmt.getText(_columnIndexOfExecutionId)
          }
          val _tmpLeaseExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfLeaseExpiresAt)) {
            _tmpLeaseExpiresAt = null
          } else {
            _tmpLeaseExpiresAt = _stmt.getLong(_columnIndexOfLeaseExpiresAt)
          }
          val _tmpProgressJson: String?
          if (_stmt.isNull(_columnIndexOfProgressJson)) {
            _tmpProgressJson = null
          } else {
            _tmpProgressJson = _stmt.getText(_columnIndexOfProgressJson)
          }
          _item = BackgroundTaskEntity(
            id = _tmpId,
            taskType = _tmpTaskType,
            refKey = _tmpRefKey,
            status = _tmpStatus,
            payloadJson = _tmpPayloadJson,
            resultJson = _tmpResultJson,
            errorMessage = _tmpErrorMessage,
            agentId = _tmpAgentId,
            conversationId = _tmpConversationId,
            sourceTurnId = _tmpSourceTurnId,
            completionPolicy = _tmpCompletionPolicy,
            callbackState = _tmpCallbackState,
            callbackClaimedAt = _tmpCallbackClaimedAt,
            callbackAttemptCount = _tmpCallbackAttemptCount,
            callbackLastError = _tmpCallbackLastError,
            createdAt = _tmpCreatedAt,
            startedAt = _tmpStartedAt,
            completedAt = _tmpCompletedAt,
            deadlineAt = _tmpDeadlineAt,
            retryCount = _tmpRetryCount,
            executionId = _tmpExecutionId,
            leaseExpiresAt = _tmpLeaseExpiresAt,
            progressJson = _tmpProgressJson,
          )
          // The list may hold tasks of every task_type and ref_key mixed together; only created_at
          // orders them.
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit tasks of one conversation in any status, newest first. For example, with
   * created_at values 100, 200 and 300 and limit 2, the rows with 300 and 200 come back in that
   * order.
   */
  public override suspend fun getRecentTasksByConversation(conversationId: String, limit: Int): List<BackgroundTaskEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM background_tasks
        |        WHERE conversation_id = ?
        |        ORDER BY created_at DESC
        |        LIMIT ?
        |        
        """.trimMargin()
    // Read-only like the other lookups; nothing here changes status or callback_state.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // conversationId is placeholder 1 in the WHERE clause and limit is placeholder 2 in LIMIT.
        _stmt.bindText(_argIndex, conversationId)
        _argIndex = 2
        // limit is bound as an integer. A limit of 0 yields an empty list, and SQLite treats a
        // negative LIMIT as no upper bound, so -1 returns all of the conversation's tasks.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfRefKey: Int = getColumnIndexOrThrow(_stmt, "ref_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfResultJson: Int = getColumnIndexOrThrow(_stmt, "result_json")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "error_message")
        val _columnIndexOfAgentId: Int = getColumnIndexOrThrow(_stmt, "agent_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSourceTurnId: Int = getColumnIndexOrThrow(_stmt, "source_turn_id")
        val _columnIndexOfCompletionPolicy: Int = getColumnIndexOrThrow(_stmt, "completion_policy")
        val _columnIndexOfCallbackState: Int = getColumnIndexOrThrow(_stmt, "callback_state")
        val _columnIndexOfCallbackClaimedAt: Int = getColumnIndexOrThrow(_stmt, "callback_claimed_at")
        val _columnIndexOfCallbackAttemptCount: Int = getColumnIndexOrThrow(_stmt, "callback_attempt_count")
        val _columnIndexOfCallbackLastError: Int = getColumnIndexOrThrow(_stmt, "callback_last_error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completed_at")
        val _columnIndexOfDeadlineAt: Int = getColumnIndexOrThrow(_stmt, "deadline_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfExecutionId: Int = getColumnIndexOrThrow(_stmt, "execution_id")
        val _columnIndexOfLeaseExpiresAt: Int = getColumnIndexOrThrow(_stmt, "lease_expires_at")
        val _columnIndexOfProgressJson: Int = getColumnIndexOrThrow(_stmt, "progress_json")
        val _result: MutableList<BackgroundTaskEntity> = mutableListOf()
        // Rows arrive newest first, so the loop fills the list from the highest created_at
        // downwards.
        while (_stmt.step()) {
          val _item: BackgroundTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpRefKey: String
          _tmpRefKey = _stmt.getText(_columnIndexOfRefKey)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpResultJson: String?
          if (_stmt.isNull(_columnIndexOfResultJson)) {
            _tmpResultJson = null
          } else {
            _tmpResultJson = _stmt.getText(_columnIndexOfResultJson)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpAgentId: String?
          if (_stmt.isNull(_columnIndexOfAgentId)) {
            _tmpAgentId = null
          } else {
            _tmpAgentId = _stmt.getText(_columnIndexOfAgentId)
          }
          val _tmpConversationId: String?
          if (_stmt.isNull(_columnIndexOfConversationId)) {
            _tmpConversationId = null
          } else {
            _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          }
          val _tmpSourceTurnId: String?
          if (_stmt.isNull(_columnIndexOfSourceTurnId)) {
            _tmpSourceTurnId = null
          } else {
            _tmpSourceTurnId = _stmt.getText(_columnIndexOfSourceTurnId)
          }
          val _tmpCompletionPolicy: String
          _tmpCompletionPolicy = _stmt.getText(_columnIndexOfCompletionPolicy)
          val _tmpCallbackState: String
          _tmpCallbackState = _stmt.getText(_columnIndexOfCallbackState)
          val _tmpCallbackClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfCallbackClaimedAt)) {
            _tmpCallbackClaimedAt = null
          } else {
            _tmpCallbackClaimedAt = _stmt.getLong(_columnIndexOfCallbackClaimedAt)
          }
          val _tmpCallbackAttemptCount: Int
          _tmpCallbackAttemptCount = _stmt.getLong(_columnIndexOfCallbackAttemptCount).toInt()
          val _tmpCallbackLastError: String?
          if (_stmt.isNull(_columnIndexOfCallbackLastError)) {
            _tmpCallbackLastError = null
          } else {
            _tmpCallbackLastError = _stmt.getText(_columnIndexOfCallbackLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpDeadlineAt: Long
          _tmpDeadlineAt = _stmt.getLong(_columnIndexOfDeadlineAt)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpExecutionId: String?
          if (_stmt.isNull(_columnIndexOfExecutionId)) {
            _tmpExecutionId = null
          } else {
            _tmpExecutionId = _stmt.getText(_columnIndexOfExecutionId)
          }
          val _tmpLeaseExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfLeaseExpiresAt)) {
            _tmpLeaseExpiresAt = null
          } else {
            _tmpLeaseExpiresAt = _stmt.getLong(_columnIndexOfLeaseExpiresAt)
          }
          val _tmpProgressJson: String?
          if (_stmt.isNull(_columnIndexOfProgressJson)) {
            _tmpProgressJson = null
          } else {
            _tmpProgressJson = _stmt.getText(_columnIndexOfProgressJson)
          }
          _item = BackgroundTaskEntity(
            id = _tmpId,
            taskType = _tmpTaskType,
            refKey = _tmpRefKey,
            status = _tmpStatus,
            payloadJson = _tmpPayloadJson,
            resultJson = _tmpResultJson,
            errorMessage = _tmpErrorMessage,
            agentId = _tmpAgentId,
            conversationId = _tmpConversationId,
            sourceTurnId = _tmpSourceTurnId,
            completionPolicy = _tmpCompletionPolicy,
            callbackState = _tmpCallbackState,
            callbackClaimedAt = _tmpCallbackClaimedAt,
            callbackAttemptCount = _tmpCallbackAttemptCount,
            callbackLastError = _tmpCallbackLastError,
            createdAt = _tmpCreatedAt,
            startedAt = _tmpStartedAt,
            completedAt = _tmpCompletedAt,
            deadlineAt = _tmpDeadlineAt,
            retryCount = _tmpRetryCount,
            executionId = _tmpExecutionId,
            leaseExpiresAt = _tmpLeaseExpiresAt,
            progressJson = _tmpProgressJson,
          )
          // At most limit items are added, because SQLite stops producing rows at the LIMIT.
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists tasks whose callback_state is PENDING, oldest first. Being listed does not reserve a
   * task: each one still has to be claimed with claimCallback, whose 1 or 0 tells this caller
   * whether it won the claim.
   */
  public override suspend fun getPendingCallbackTasks(): List<BackgroundTaskEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM background_tasks
        |        WHERE callback_state = 'PENDING'
        |        ORDER BY created_at ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // No placeholders are bound; the filter value is a literal in the SQL.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfRefKey: Int = getColumnIndexOrThrow(_stmt, "ref_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfResultJson: Int = getColumnIndexOrThrow(_stmt, "result_json")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "error_message")
        val _columnIndexOfAgentId: Int = getColumnIndexOrThrow(_stmt, "agent_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSourceTurnId: Int = getColumnIndexOrThrow(_stmt, "source_turn_id")
        val _columnIndexOfCompletionPolicy: Int = getColumnIndexOrThrow(_stmt, "completion_policy")
        val _columnIndexOfCallbackState: Int = getColumnIndexOrThrow(_stmt, "callback_state")
        val _columnIndexOfCallbackClaimedAt: Int = getColumnIndexOrThrow(_stmt, "callback_claimed_at")
        val _columnIndexOfCallbackAttemptCount: Int = getColumnIndexOrThrow(_stmt, "callback_attempt_count")
        val _columnIndexOfCallbackLastError: Int = getColumnIndexOrThrow(_stmt, "callback_last_error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completed_at")
        val _columnIndexOfDeadlineAt: Int = getColumnIndexOrThrow(_stmt, "deadline_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfExecutionId: Int = getColumnIndexOrThrow(_stmt, "execution_id")
        val _columnIndexOfLeaseExpiresAt: Int = getColumnIndexOrThrow(_stmt, "lease_expires_at")
        val _columnIndexOfProgressJson: Int = getColumnIndexOrThrow(_stmt, "progress_json")
        // Empty when no callback is waiting to be claimed.
        val _result: MutableList<BackgroundTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BackgroundTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpRefKey: String
          _tmpRefKey = _stmt.getText(_columnIndexOfRefKey)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpResultJson: String?
          if (_stmt.isNull(_columnIndexOfResultJson)) {
            _tmpResultJson = null
          } else {
            _tmpResultJson = _stmt.getText(_columnIndexOfResultJson)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpAgentId: String?
          if (_stmt.isNull(_columnIndexOfAgentId)) {
            _tmpAgentId = null
          } else {
            _tmpAgentId = _stmt.getText(_columnIndexOfAgentId)
          }
          val _tmpConversationId: String?
          if (_stmt.isNull(_columnIndexOfConversationId)) {
            _tmpConversationId = null
          } else {
            _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          }
          val _tmpSourceTurnId: String?
          if (_stmt.isNull(_columnIndexOfSourceTurnId)) {
            _tmpSourceTurnId = null
          } else {
            _tmpSourceTurnId = _stmt.getText(_columnIndexOfSourceTurnId)
          }
          val _tmpCompletionPolicy: String
          _tmpCompletionPolicy = _stmt.getText(_columnIndexOfCompletionPolicy)
          val _tmpCallbackState: String
          // Every row read here has callback_state 'PENDING', since the WHERE clause admits
          // nothing else.
          _tmpCallbackState = _stmt.getText(_columnIndexOfCallbackState)
          val _tmpCallbackClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfCallbackClaimedAt)) {
            _tmpCallbackClaimedAt = null
          } else {
            _tmpCallbackClaimedAt = _stmt.getLong(_columnIndexOfCallbackClaimedAt)
          }
          val _tmpCallbackAttemptCount: Int
          _tmpCallbackAttemptCount = _stmt.getLong(_columnIndexOfCallbackAttemptCount).toInt()
          val _tmpCallbackLastError: String?
          if (_stmt.isNull(_columnIndexOfCallbackLastError)) {
            _tmpCallbackLastError = null
          } else {
            _tmpCallbackLastError = _stmt.getText(_columnIndexOfCallbackLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpDeadlineAt: Long
          _tmpDeadlineAt = _stmt.getLong(_columnIndexOfDeadlineAt)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpExecutionId: String?
          if (_stmt.isNull(_columnIndexOfExecutionId)) {
            _tmpExecutionId = null
          } else {
            _tmpExecutionId = _stmt.getText(_columnIndexOfExecutionId)
          }
          val _tmpLeaseExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfLeaseExpiresAt)) {
            _tmpLeaseExpiresAt = null
          } else {
            _tmpLeaseExpiresAt = _stmt.getLong(_columnIndexOfLeaseExpiresAt)
          }
          val _tmpProgressJson: String?
          if (_stmt.isNull(_columnIndexOfProgressJson)) {
            _tmpProgressJson = null
          } else {
            _tmpProgressJson = _stmt.getText(_columnIndexOfProgressJson)
          }
          _item = BackgroundTaskEntity(
            id = _tmpId,
            taskType = _tmpTaskType,
            refKey = _tmpRefKey,
            status = _tmpStatus,
            payloadJson = _tmpPayloadJson,
            resultJson = _tmpResultJson,
            errorMessage = _tmpErrorMessage,
            agentId = _tmpAgentId,
            conversationId = _tmpConversationId,
            sourceTurnId = _tmpSourceTurnId,
            completionPolicy = _tmpCompletionPolicy,
            callbackState = _tmpCallbackState,
            callbackClaimedAt = _tmpCallbackClaimedAt,
            callbackAttemptCount = _tmpCallbackAttemptCount,
            callbackLastError = _tmpCallbackLastError,
            createdAt = _tmpCreatedAt,
            startedAt = _tmpStartedAt,
            completedAt = _tmpCompletedAt,
            deadlineAt = _tmpDeadlineAt,
            retryCount = _tmpRetryCount,
            executionId = _tmpExecutionId,
            leaseExpiresAt = _tmpLeaseExpiresAt,
            progressJson = _tmpProgressJson,
          )
          // Rows stay oldest first, so callbacks of earlier-created tasks come first in the list.
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists tasks whose callback reached INJECTED and has not yet been moved on to COMPLETED, oldest
   * first.
   */
  public override suspend fun getInjectedCallbackTasks(): List<BackgroundTaskEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM background_tasks
        |        WHERE callback_state = 'INJECTED'
        |        ORDER BY created_at ASC
        |        
        """.trimMargin()
    // Read-only; moving these rows on is left to markCallbackCompleted.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "task_type")
        val _columnIndexOfRefKey: Int = getColumnIndexOrThrow(_stmt, "ref_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfResultJson: Int = getColumnIndexOrThrow(_stmt, "result_json")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "error_message")
        val _columnIndexOfAgentId: Int = getColumnIndexOrThrow(_stmt, "agent_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfSourceTurnId: Int = getColumnIndexOrThrow(_stmt, "source_turn_id")
        val _columnIndexOfCompletionPolicy: Int = getColumnIndexOrThrow(_stmt, "completion_policy")
        val _columnIndexOfCallbackState: Int = getColumnIndexOrThrow(_stmt, "callback_state")
        val _columnIndexOfCallbackClaimedAt: Int = getColumnIndexOrThrow(_stmt, "callback_claimed_at")
        val _columnIndexOfCallbackAttemptCount: Int = getColumnIndexOrThrow(_stmt, "callback_attempt_count")
        val _columnIndexOfCallbackLastError: Int = getColumnIndexOrThrow(_stmt, "callback_last_error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completed_at")
        val _columnIndexOfDeadlineAt: Int = getColumnIndexOrThrow(_stmt, "deadline_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfExecutionId: Int = getColumnIndexOrThrow(_stmt, "execution_id")
        val _columnIndexOfLeaseExpiresAt: Int = getColumnIndexOrThrow(_stmt, "lease_expires_at")
        val _columnIndexOfProgressJson: Int = getColumnIndexOrThrow(_stmt, "progress_json")
        // Empty when no callback is waiting in the INJECTED state.
        val _result: MutableList<BackgroundTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BackgroundTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskType: String
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
          val _tmpRefKey: String
          _tmpRefKey = _stmt.getText(_columnIndexOfRefKey)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpResultJson: String?
          if (_stmt.isNull(_columnIndexOfResultJson)) {
            _tmpResultJson = null
          } else {
            _tmpResultJson = _stmt.getText(_columnIndexOfResultJson)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpAgentId: String?
          if (_stmt.isNull(_columnIndexOfAgentId)) {
            _tmpAgentId = null
          } else {
            _tmpAgentId = _stmt.getText(_columnIndexOfAgentId)
          }
          val _tmpConversationId: String?
          if (_stmt.isNull(_columnIndexOfConversationId)) {
            _tmpConversationId = null
          } else {
            _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          }
          val _tmpSourceTurnId: String?
          if (_stmt.isNull(_columnIndexOfSourceTurnId)) {
            _tmpSourceTurnId = null
          } else {
            _tmpSourceTurnId = _stmt.getText(_columnIndexOfSourceTurnId)
          }
          val _tmpCompletionPolicy: String
          _tmpCompletionPolicy = _stmt.getText(_columnIndexOfCompletionPolicy)
          val _tmpCallbackState: String
          // Every row read here has callback_state 'INJECTED'.
          _tmpCallbackState = _stmt.getText(_columnIndexOfCallbackState)
          val _tmpCallbackClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfCallbackClaimedAt)) {
            _tmpCallbackClaimedAt = null
          } else {
            _tmpCallbackClaimedAt = _stmt.getLong(_columnIndexOfCallbackClaimedAt)
          }
          val _tmpCallbackAttemptCount: Int
          _tmpCallbackAttemptCount = _stmt.getLong(_columnIndexOfCallbackAttemptCount).toInt()
          val _tmpCallbackLastError: String?
          if (_stmt.isNull(_columnIndexOfCallbackLastError)) {
            _tmpCallbackLastError = null
          } else {
            _tmpCallbackLastError = _stmt.getText(_columnIndexOfCallbackLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpDeadlineAt: Long
          _tmpDeadlineAt = _stmt.getLong(_columnIndexOfDeadlineAt)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpExecutionId: String?
          if (_stmt.isNull(_columnIndexOfExecutionId)) {
            _tmpExecutionId = null
          } else {
            _tmpExecutionId = _stmt.getText(_columnIndexOfExecutionId)
          }
          val _tmpLeaseExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfLeaseExpiresAt)) {
            _tmpLeaseExpiresAt = null
          } else {
            _tmpLeaseExpiresAt = _stmt.getLong(_columnIndexOfLeaseExpiresAt)
          }
          val _tmpProgressJson: String?
          if (_stmt.isNull(_columnIndexOfProgressJson)) {
            _tmpProgressJson = null
          } else {
            _tmpProgressJson = _stmt.getText(_columnIndexOfProgressJson)
          }
          _item = BackgroundTaskEntity(
            id = _tmpId,
            taskType = _tmpTaskType,
            refKey = _tmpRefKey,
            status = _tmpStatus,
            payloadJson = _tmpPayloadJson,
            resultJson = _tmpResultJson,
            errorMessage = _tmpErrorMessage,
            agentId = _tmpAgentId,
            conversationId = _tmpConversationId,
            sourceTurnId = _tmpSourceTurnId,
            completionPolicy = _tmpCompletionPolicy,
            callbackState = _tmpCallbackState,
            callbackClaimedAt = _tmpCallbackClaimedAt,
            callbackAttemptCount = _tmpCallbackAttemptCount,
            callbackLastError = _tmpCallbackLastError,
            createdAt = _tmpCreatedAt,
            startedAt = _tmpStartedAt,
            completedAt = _tmpCompletedAt,
            deadlineAt = _tmpDeadlineAt,
            retryCount = _tmpRetryCount,
            executionId = _tmpExecutionId,
            leaseExpiresAt = _tmpLeaseExpiresAt,
            progressJson = _tmpProgressJson,
          )
          // The order matches the other callback list: created_at ascending.
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves a QUEUED task to RUNNING for one executor, stamping its execution_id and lease end. The
   * status test in the WHERE clause makes this a compare-and-set: when two callers race, only the
   * first UPDATE still sees QUEUED, so one gets 1 and the other 0. An unknown taskId also gives 0.
   */
  public override suspend fun claimTask(
    taskId: String,
    executionId: String,
    leaseUntil: Long,
    now: Long,
  ): Int {
    // COALESCE keeps the first start time across retries: with now 1000, a task whose started_at
    // is NULL gets 1000, while one requeued after starting at 500 keeps 500.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET status = 'RUNNING', execution_id = ?, lease_expires_at = ?,
        |            started_at = COALESCE(started_at, ?)
        |        WHERE id = ? AND status = 'QUEUED'
        |        
        """.trimMargin()
    // The UPDATE and the changed-row count run in one write transaction on the same connection, so
    // the count belongs to this UPDATE.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, executionId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, leaseUntil)
        _argIndex = 3
        // Binding follows the placeholder order in the SQL: executionId, leaseUntil and now in
        // SET, then taskId in WHERE.
        _stmt.bindLong(_argIndex, now)
        _argIndex = 4
        _stmt.bindText(_argIndex, taskId)
        // step() executes the UPDATE; it produces no result rows.
        _stmt.step()
        // getTotalChangedRows reads SQLite's changes() on this connection, the number of rows the
        // UPDATE just changed, and that number is the function's result. It has to come right
        // after the UPDATE on the same connection, or it would count some other statement's
        // changes.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Takes over a task stuck in RUNNING or COMMITTING whose previous holder is missing: no
   * execution_id, no lease, or a lease that ended before now. The winner gets status RUNNING even
   * if the row was in COMMITTING, a new execution_id and lease, and started_at is left as it was.
   */
  public override suspend fun reclaimStaleTask(
    taskId: String,
    executionId: String,
    leaseUntil: Long,
    now: Long,
  ): Int {
    // The lease comparison is strict: with now 1000, a lease ending at 900 qualifies, while one
    // ending at exactly 1000 does not.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET status = 'RUNNING', execution_id = ?, lease_expires_at = ?
        |        WHERE id = ?
        |          AND status IN ('RUNNING', 'COMMITTING')
        |          AND (execution_id IS NULL OR lease_expires_at IS NULL OR lease_expires_at < ?)
        |        
        """.trimMargin()
    // Like claimTask, the condition and the change happen in one UPDATE, so of two callers
    // reclaiming the same task only one gets 1.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, executionId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, leaseUntil)
        _argIndex = 3
        // taskId is placeholder 3 and now is placeholder 4 here, the reverse of claimTask, because
        // now appears after id in this WHERE clause.
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 4
        _stmt.bindLong(_argIndex, now)
        _stmt.step()
        // 0 means the task was missing, not in RUNNING or COMMITTING, or still held by a live
        // lease.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Extends the lease of a task still owned by executionId and stores its progress in the same
   * UPDATE. A result of 0 means the task is no longer RUNNING or COMMITTING under this
   * execution_id, for example after being reclaimed, reset, cancelled or finalized, so the caller
   * no longer owns it.
   */
  public override suspend fun renewLease(
    taskId: String,
    executionId: String,
    leaseUntil: Long,
    progressJson: String?,
  ): Int {
    // Ownership is checked on both id and execution_id, so an executor whose task was reclaimed
    // cannot extend the new owner's lease.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET lease_expires_at = ?, progress_json = ?
        |        WHERE id = ? AND execution_id = ? AND status IN ('RUNNING', 'COMMITTING')
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // leaseUntil is stored as given; the stale checks elsewhere compare it with their own now.
        _stmt.bindLong(_argIndex, leaseUntil)
        _argIndex = 2
        // A null progressJson binds NULL and therefore clears any progress stored earlier rather
        // than leaving it unchanged.
        if (progressJson == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, progressJson)
        }
        _argIndex = 3
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 4
        _stmt.bindText(_argIndex, executionId)
        _stmt.step()
        // 1 for a renewed lease, 0 when ownership was lost or the task does not exist.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves a RUNNING task owned by executionId into COMMITTING and sets a fresh lease.
   * finalizeSucceeded only accepts COMMITTING tasks, so a successful run has to pass through this
   * step first.
   */
  public override suspend fun toCommitting(
    taskId: String,
    executionId: String,
    leaseUntil: Long,
  ): Int {
    // A task already in COMMITTING is not accepted, so calling this twice returns 1 and then 0.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET status = 'COMMITTING', lease_expires_at = ?
        |        WHERE id = ? AND status = 'RUNNING' AND execution_id = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, leaseUntil)
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 3
        _stmt.bindText(_argIndex, executionId)
        _stmt.step()
        // 0 means the task was cancelled, reset, reclaimed or never RUNNING under this
        // execution_id.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records a successful result and completion time for a COMMITTING task owned by executionId.
   * After this the status is SUCCEEDED, which none of the status updates here accept, so
   * markCallbackPending is the only method that can still change the row.
   */
  public override suspend fun finalizeSucceeded(
    taskId: String,
    executionId: String,
    resultJson: String,
    now: Long,
  ): Int {
    // toCommitting and this update are separate calls with separate transactions; the status and
    // execution_id checks here keep a task that was reclaimed between them from being finalized by
    // the former owner.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET status = 'SUCCEEDED', result_json = ?, completed_at = ?
        |        WHERE id = ? AND status = 'COMMITTING' AND execution_id = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // resultJson is non-null, so a succeeded task always stores some result text.
        _stmt.bindText(_argIndex, resultJson)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 4
        _stmt.bindText(_argIndex, executionId)
        _stmt.step()
        // 0 means the task had left COMMITTING or changed owner, and nothing was written.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records a failure from RUNNING or COMMITTING, only for the current execution_id; an executor
   * whose task was reclaimed by another execution gets 0 and changes nothing.
   */
  public override suspend fun finalizeFailed(
    taskId: String,
    executionId: String,
    errorMessage: String,
    now: Long,
  ): Int {
    // completed_at is set to now, the same field finalizeSucceeded and cancelTask use for their
    // end time.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET status = 'FAILED', error_message = ?, completed_at = ?
        |        WHERE id = ? AND status IN ('RUNNING', 'COMMITTING') AND execution_id = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, errorMessage)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 4
        _stmt.bindText(_argIndex, executionId)
        _stmt.step()
        // 1 when this execution failed the task, 0 when it no longer owned it.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fails a task that has not started running. No execution_id is compared; the status test alone
   * decides, so a task claimed in the meantime keeps running and the call returns 0.
   */
  public override suspend fun failQueuedTask(
    taskId: String,
    errorMessage: String,
    now: Long,
  ): Int {
    // Only QUEUED matches, so tasks already RUNNING, COMMITTING or finished are left unchanged.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET status = 'FAILED', error_message = ?, completed_at = ?
        |        WHERE id = ? AND status = 'QUEUED'
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, errorMessage)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
        // 0 also covers an unknown taskId.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a RUNNING task to the queue for another attempt, clearing its owner and lease and
   * adding one to retry_count, so 2 becomes 3. Only the current owner can do this, and a task
   * already in COMMITTING is not accepted.
   */
  public override suspend fun backToQueued(taskId: String, executionId: String): Int {
    // Clearing execution_id and lease_expires_at leaves the row ready for claimTask, which only
    // needs status QUEUED.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET status = 'QUEUED', execution_id = NULL, lease_expires_at = NULL, retry_count = retry_count + 1
        |        WHERE id = ? AND status = 'RUNNING' AND execution_id = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        _stmt.bindText(_argIndex, executionId)
        _stmt.step()
        // 0 means the caller was not the RUNNING owner and no retry was counted.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Puts a RUNNING or COMMITTING task back to QUEUED when its lease is missing or ended before
   * now, without checking execution_id and without touching retry_count. With now 5000, a lease
   * ending at 4999 qualifies and one ending at 5000 does not.
   */
  public override suspend fun resetStaleToQueued(taskId: String, now: Long): Int {
    // Unlike reclaimStaleTask, a NULL execution_id alone does not qualify here; the lease itself
    // must be missing or expired.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET status = 'QUEUED', execution_id = NULL, lease_expires_at = NULL
        |        WHERE id = ? AND status IN ('RUNNING', 'COMMITTING')
        |          AND (lease_expires_at IS NULL OR lease_expires_at < ?)
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _stmt.step()
        // After a 1, a former owner's renewLease, toCommitting and finalize calls all return 0
        // because execution_id is now NULL.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Cancels a QUEUED or RUNNING task and stamps completed_at; no execution_id is checked. A task
   * in COMMITTING or already finished is left as is and the call returns 0.
   */
  public override suspend fun cancelTask(taskId: String, now: Long): Int {
    // execution_id and the lease stay in the row, but the former owner's renewLease, toCommitting
    // and finalize calls return 0 because each requires RUNNING or COMMITTING.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET status = 'CANCELLED', completed_at = ?
        |        WHERE id = ? AND status IN ('QUEUED', 'RUNNING')
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
        // 1 when the task was cancelled by this call, 0 otherwise.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Opens the callback stage for a task that finished as SUCCEEDED or FAILED and whose
   * callback_state is still NONE. CANCELLED tasks never qualify, and a second call returns 0, so a
   * task is queued for callback at most once.
   */
  public override suspend fun markCallbackPending(taskId: String): Int {
    // The status filter means this must follow finalizeSucceeded, finalizeFailed or
    // failQueuedTask; before that it returns 0.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET callback_state = 'PENDING'
        |        WHERE id = ? AND status IN ('SUCCEEDED', 'FAILED') AND callback_state = 'NONE'
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
        // 0 means the task was not finished, already had a callback state, or does not exist.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Claims a PENDING callback for delivery: state becomes DELIVERING, callback_claimed_at is set
   * to now and callback_attempt_count grows by one, so after two claims it is 2. As with
   * claimTask, only one of several racing callers gets 1.
   */
  public override suspend fun claimCallback(taskId: String, now: Long): Int {
    // The attempt count rises on every claim, including claims that follow resetStaleDelivering,
    // so it counts delivery attempts rather than successes.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET callback_state = 'DELIVERING', callback_claimed_at = ?, callback_attempt_count = callback_attempt_count + 1
        |        WHERE id = ? AND callback_state = 'PENDING'
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
        // callback_claimed_at set here is what resetStaleDelivering and resetAllStaleDeliverings
        // compare with expiredBefore.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks a DELIVERING callback as injected; it returns 0 if the claim was reset to PENDING or
   * abandoned in the meantime.
   */
  public override suspend fun markCallbackInjected(taskId: String): Int {
    // Only DELIVERING matches, so a callback can be marked injected at most once per claim.
    val _sql: String = "UPDATE background_tasks SET callback_state = 'INJECTED' WHERE id = ? AND callback_state = 'DELIVERING'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
        // 1 means the state is now INJECTED, which getInjectedCallbackTasks lists.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Ends the callback as COMPLETED from INJECTED or DELIVERING, so delivery may finish with or
   * without the INJECTED step. The error is stored as given; null binds SQL NULL and overwrites
   * any message left by earlier resets.
   */
  public override suspend fun markCallbackCompleted(taskId: String, error: String?): Int {
    // PENDING, COMPLETED and ABANDONED callbacks are not accepted, so completing twice returns 1
    // and then 0.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET callback_state = 'COMPLETED', callback_last_error = ?
        |        WHERE id = ? AND callback_state IN ('INJECTED', 'DELIVERING')
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The null test mirrors the nullable error parameter: bindText cannot take null.
        if (error == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, error)
        }
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
        // 0 means the callback was never claimed, was reset or abandoned, or is already completed.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives up on a callback that is PENDING or DELIVERING and stores the reason. An INJECTED
   * callback is not accepted here; markCallbackCompleted is the only way out of that state.
   */
  public override suspend fun markCallbackAbandoned(taskId: String, error: String?): Int {
    // ABANDONED is not listed by either callback query, so an abandoned callback is no longer
    // offered for delivery.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET callback_state = 'ABANDONED', callback_last_error = ?
        |        WHERE id = ? AND callback_state IN ('PENDING', 'DELIVERING')
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (error == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, error)
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
        // 0 means the callback was already injected, completed, abandoned or never pending.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one DELIVERING callback to PENDING when it was claimed before expiredBefore and
   * records the reason. With expiredBefore 5000, a claim at 4999 is reset and a claim at 5000 is
   * not; callback_attempt_count is left alone until the next claimCallback raises it.
   */
  public override suspend fun resetStaleDelivering(
    taskId: String,
    expiredBefore: Long,
    error: String,
  ): Int {
    // The IS NOT NULL test keeps a DELIVERING row without a claim time from ever counting as stale
    // here.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET callback_state = 'PENDING', callback_last_error = ?
        |        WHERE id = ? AND callback_state = 'DELIVERING'
        |          AND callback_claimed_at IS NOT NULL AND callback_claimed_at < ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // error is placeholder 1 in SET; taskId and expiredBefore follow in WHERE order.
        _stmt.bindText(_argIndex, error)
        _argIndex = 2
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, expiredBefore)
        _stmt.step()
        // 1 means the callback is PENDING again and will show up in getPendingCallbackTasks.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Bulk version of resetStaleDelivering over all tasks, which leaves callback_last_error
   * unchanged. The result is the number of callbacks reset: 0 when none qualified, and it can be
   * more than 1.
   */
  public override suspend fun resetAllStaleDeliverings(expiredBefore: Long): Int {
    // Same strict cutoff as resetStaleDelivering: a claim at exactly expiredBefore stays
    // DELIVERING.
    val _sql: String = """
        |
        |        UPDATE background_tasks
        |        SET callback_state = 'PENDING'
        |        WHERE callback_state = 'DELIVERING'
        |          AND callback_claimed_at IS NOT NULL AND callback_claimed_at < ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, expiredBefore)
        _stmt.step()
        // changes() can exceed 1 here because the UPDATE has no id filter.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converter classes this DAO needs; the list is empty because every entity
   * field is bound and read directly as text or an integer, with no conversion.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
