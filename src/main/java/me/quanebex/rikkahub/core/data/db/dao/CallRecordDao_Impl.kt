/*
 * Stores call records in the call_records table of a RoomDatabase and converts rows to and from
 * CallRecordEntity. There are two write paths. One is an INSERT OR REPLACE adapter that binds all
 * sixteen columns at once. The other is a set of UPDATE and DELETE statements that each change a
 * few columns of the rows matched by id or assistant. Reads also come in two forms: suspend
 * functions that run one query and return a snapshot, and Flow functions that run their query
 * again whenever call_records is invalidated. Every read repeats the same row-to-entity mapping,
 * so column names, nullability and constructor order must match the insert's column list in all of
 * them.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity

/**
 * Holds one database handle and one insert adapter, both set in init. Each method prepares its own
 * statement on a connection supplied by performSuspending or createFlow. It closes that statement
 * in a finally block, so no statement outlives the call that opened it, even when mapping or
 * binding throws. Suspend reads pass read-only true and transaction false. Writes pass read-only
 * false and transaction true. Flows pass transaction false and name call_records as the table to
 * watch.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class CallRecordDao_Impl(
  __db: RoomDatabase,
) : CallRecordDao {
  /**
   * Every read, write and flow in this class gets its connections from this database; the class
   * never keeps a connection of its own between calls.
   */
  private val __db: RoomDatabase

  /**
   * Binds a CallRecordEntity to the sixteen-placeholder insert. The SQL text never changes, so one
   * adapter serves every upsert call.
   */
  private val __insertAdapterOfCallRecordEntity: EntityInsertAdapter<CallRecordEntity>
  /**
   * Sets both fields before any method can run, so the adapter already exists when upsert is first
   * called.
   */
  init {
    this.__db = __db
    // The adapter supplies only the SQL and the binding; EntityInsertAdapter.insert prepares the
    // statement on the given connection, calls bind, and executes it.
    this.__insertAdapterOfCallRecordEntity = object : EntityInsertAdapter<CallRecordEntity>() {
      // Because of OR REPLACE, inserting an entity whose id already exists removes the old row and
      // writes the new one. Every column then takes the entity's value and nothing from the
      // previous row is kept. The column order here fixes the placeholder numbers used in bind:
      // position 1 is id and position 16 is last_heartbeat_at. Reordering this list without
      // reordering bind would write values into the wrong columns.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `call_records` (`id`,`assistant_id`,`conversation_id`,`start_time`,`end_time`,`audio`,`create_time`,`forever`,`status`,`connected_at`,`disconnected_at`,`duration_ms`,`end_reason`,`audio_expires_at`,`initiator`,`last_heartbeat_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 16 in the order of the column list. Each nullable property is
      // copied to a local first, so the null test and the bind read the same value. A null becomes
      // SQL NULL rather than a default such as 0 or an empty string.
      protected override fun bind(statement: SQLiteStatement, entity: CallRecordEntity) {
        // The three identifying columns are non-null Strings in the entity and are bound directly
        // as text at positions 1 to 3.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.assistantId)
        statement.bindText(3, entity.conversationId)
        // A null startTime is stored as NULL. updateStartTimeIfEarlier treats NULL as having no
        // start yet and overwrites it with whatever value it is given.
        val _tmpStartTime: Long? = entity.startTime
        if (_tmpStartTime == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpStartTime)
        }
        val _tmpEndTime: Long? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpEndTime)
        }
        // Binding NULL for audio keeps the record out of every audio query here: expiry, transient
        // sweep, clearing and referenced paths all require audio IS NOT NULL.
        val _tmpAudio: String? = entity.audio
        if (_tmpAudio == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpAudio)
        }
        // create_time is required. The conversation lists and the per-assistant lists sort by it,
        // and getLatestByAllAssistants groups on its maximum.
        statement.bindLong(7, entity.createTime)
        // forever is an Int in the entity and an integer in the table. It is widened to Long here
        // and narrowed back with toInt on every read. The audio sweep queries test forever = 0, so
        // any non-zero value exempts the record.
        statement.bindLong(8, entity.forever.toLong())
        // status is plain text. getLeftoverConnected compares it with the literal CONNECTED, so
        // the exact spelling and case written here decide whether a record is found there.
        statement.bindText(9, entity.status)
        // A NULL connected_at hides the record from getByAssistant, getByAssistantOldestFirst,
        // getByAssistantLongestFirst and getByAssistantShortestFirst, which all require
        // connected_at IS NOT NULL.
        val _tmpConnectedAt: Long? = entity.connectedAt
        if (_tmpConnectedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpConnectedAt)
        }
        // Together with a CONNECTED status, a NULL disconnected_at is what makes
        // getLeftoverConnected return the record.
        val _tmpDisconnectedAt: Long? = entity.disconnectedAt
        if (_tmpDisconnectedAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpDisconnectedAt)
        }
        // duration_ms is non-null and is the primary sort key of the longest-first and
        // shortest-first lists. A record with no measured duration needs some number here, and
        // that number decides its place in those lists.
        statement.bindLong(12, entity.durationMs)
        // A null endReason is stored as NULL and read back as null.
        val _tmpEndReason: String? = entity.endReason
        if (_tmpEndReason == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpEndReason)
        }
        // A record with audio but a NULL audio_expires_at is never returned by
        // getExpiredAudioRecords. getNonForeverAudioRecords still returns it while forever is 0.
        val _tmpAudioExpiresAt: Long? = entity.audioExpiresAt
        if (_tmpAudioExpiresAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpAudioExpiresAt)
        }
        // initiator is non-null text, bound as given.
        statement.bindText(15, entity.initiator)
        // last_heartbeat_at may be NULL. touchHeartbeat later replaces it without comparing
        // against the stored value.
        val _tmpLastHeartbeatAt: Long? = entity.lastHeartbeatAt
        if (_tmpLastHeartbeatAt == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpLastHeartbeatAt)
        }
      }
    }
  }

  /**
   * Runs the adapter on a writable connection inside a transaction. A duplicate id replaces the
   * whole stored row as described on the insert query. So an entity read earlier and upserted
   * later overwrites any columns that the targeted UPDATE methods changed in between.
   */
  public override suspend fun upsert(record: CallRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCallRecordEntity.insert(_connection, record)
  }

  /**
   * Returns the row with this id, or null when none matches. It runs on a read-only connection
   * outside a transaction, and the statement is closed in finally whether mapping succeeds or
   * throws.
   */
  public override suspend fun getById(callId: String): CallRecordEntity? {
    // LIMIT 1 stops SQLite after the first match. The code below also calls step at most once, so
    // at most one row is ever read.
    val _sql: String = "SELECT * FROM call_records WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is the id, bound as text at position 1.
        _stmt.bindText(_argIndex, callId)
        // Column positions are looked up by name once, before stepping, so the mapping does not
        // depend on the order SELECT * returns columns in. If a column is missing from the result,
        // getColumnIndexOrThrow throws here rather than letting a wrong field be read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // Declared without a value so that each branch below must assign it exactly once.
        val _result: CallRecordEntity?
        if (_stmt.step()) {
          // Non-null columns are read directly with getText or getLong, with no isNull check,
          // because the entity properties they fill are not nullable.
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          // Each nullable column is tested with isNull before reading. getLong on a NULL cell
          // would return 0, which would make a missing time look like a real timestamp of zero.
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          // Read as Long and narrowed with toInt to fit the entity's Int property, mirroring the
          // widening done when it was written.
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          // Arguments follow the table's column order, the same order bind uses. The constructor
          // call is positional, so adding or reordering an entity property has to be mirrored
          // here, in every other mapping in this class and in the insert.
          _result = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
        } else {
          _result = null
        }
        // The labelled return hands the entity, or null, back through performSuspending as the
        // function's result.
        return@performSuspending _result
      } finally {
        // Runs on both the found and the not-found path, and also when a column lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * Snapshot of every row. The query has no ORDER BY, so the list comes back in whatever order
   * SQLite scans the table. An empty table gives an empty list, not null.
   */
  public override suspend fun getAll(): List<CallRecordEntity> {
    // No placeholders, so nothing is bound before the column lookups.
    val _sql: String = "SELECT * FROM call_records"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are resolved once for the whole result set. The loop below reuses them
        // for every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // Rows are appended in the order step produces them; nothing is sorted or de-duplicated in
        // code.
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        // step moves to the next row on each pass and returns false after the last one, which ends
        // the loop. With no rows the loop body never runs.
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          // Built with the same positional argument order as in getById.
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same lookup as getById, but as a Flow. createFlow runs the block when the flow is collected
   * and again each time a write invalidates call_records, and it emits null while no row has this
   * id. Invalidation is tracked per table, so a write to any other record in call_records also
   * triggers a new query for this one.
   */
  public override fun getByIdFlow(callId: String): Flow<CallRecordEntity?> {
    val _sql: String = "SELECT * FROM call_records WHERE id = ? LIMIT 1"
    // The false argument runs each query outside a transaction. The table array tells the
    // invalidation tracker which writes should cause a re-run.
    return createFlow(__db, false, arrayOf("call_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is captured by the lambda and bound again on every re-run, so each emission
        // reflects the same record.
        _stmt.bindText(_argIndex, callId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        val _result: CallRecordEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _result = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
        } else {
          _result = null
        }
        // return@createFlow delivers this run's result to the flow as its next value.
        return@createFlow _result
      } finally {
        // Each re-run prepares and closes its own statement, so no statement lives between
        // emissions.
        _stmt.close()
      }
    }
  }

  /**
   * Live list of one conversation's records, oldest first by create_time. Records that share a
   * create_time have no defined order relative to each other. A conversation with no records emits
   * an empty list.
   */
  public override fun getByConversation(conversationId: String): Flow<List<CallRecordEntity>> {
    val _sql: String =
        "SELECT * FROM call_records WHERE conversation_id = ? ORDER BY create_time ASC"
    return createFlow(__db, false, arrayOf("call_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // conversationId fills placeholder 1 on every re-run of the flow.
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // A fresh list is built on every re-run, so each emission is a separate list object.
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          // Mapped exactly as in the single-record lookups; only the query and the list wrapping
          // differ.
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          _result.add(_item)
        }
        // Emits the full list for this conversation, not only the rows that changed.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of getByConversation, with the same SQL and mapping. It suits callers that
   * need the current list inside a suspend function rather than a stream. The result is not
   * updated by later writes.
   */
  public override suspend fun getByConversationOnce(conversationId: String): List<CallRecordEntity> {
    val _sql: String =
        "SELECT * FROM call_records WHERE conversation_id = ? ORDER BY create_time ASC"
    // Read-only and outside a transaction, like the other suspend reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bound at position 1, the only placeholder in the query.
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // Filled in create_time ascending order as returned by the query.
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          _result.add(_item)
        }
        // Returns the list directly to the suspend caller; an unknown conversation gives an empty
        // list.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live list of one assistant's records, newest first. Only calls that reached a connection are
   * included: rows whose connected_at is NULL never appear. The methods here that set connected_at
   * are markConnected, updateEnded and upsert.
   */
  public override fun getByAssistant(assistantId: String): Flow<List<CallRecordEntity>> {
    // The connected_at filter is shared by all four per-assistant lists, so the same records
    // appear in each; only the order differs.
    val _sql: String =
        "SELECT * FROM call_records WHERE assistant_id = ? AND connected_at IS NOT NULL ORDER BY create_time DESC"
    return createFlow(__db, false, arrayOf("call_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // assistantId is the only bound value; the connected_at test needs none.
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // Rows arrive already sorted with the newest create_time first.
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          // Appended in query order, so the list keeps the newest-first ordering.
          _result.add(_item)
        }
        // Each write to call_records leads to a re-query and a new list for this assistant.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds the IN list when the function is called, because the number of ids varies. For three
   * conversation ids the SQL becomes SELECT * FROM call_records WHERE conversation_id IN (?,?,?)
   * ORDER BY create_time ASC, and the loop binds the ids to positions 1, 2 and 3 in list order.
   * Results from all the listed conversations are merged into one list ordered by create_time, not
   * grouped by conversation.
   */
  public override fun getByConversations(conversationIds: List<String>): Flow<List<CallRecordEntity>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM call_records WHERE conversation_id IN (")
    // The placeholder count is fixed here, when the flow is created. Each re-run binds from the
    // same list, so its size must stay what it was at this point.
    val _inputSize: Int = conversationIds.size
    // appendPlaceholders writes one question mark per id, separated by commas, between the
    // parentheses added before and after it.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY create_time ASC")
    // The finished SQL is captured by the flow block and reused unchanged on every re-run.
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("call_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding starts at 1 and increases by one per id, matching the placeholders in order.
        var _argIndex: Int = 1
        // Duplicate ids in the list simply bind the same value twice; each matching row is still
        // returned once, because IN tests membership.
        for (_item: String in conversationIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // Holds rows from every requested conversation together.
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          // The row entity gets its own name, separate from the _item used by the bind loop above.
          val _item_1: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item_1 = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          // Appended in overall create_time order across the requested conversations.
          _result.add(_item_1)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * For each assistant, the subquery finds the largest create_time. The outer query keeps rows
   * whose (assistant_id, create_time) pair matches one of those results. Example: assistant A with
   * rows created at 100 and 250 and assistant B with one row at 180 gives A's row at 250 and B's
   * row at 180. If two rows of one assistant share the maximum create_time, both are returned.
   * Unlike getByAssistant, there is no connected_at filter, so a call that never connected can be
   * an assistant's latest. There is no ORDER BY.
   */
  public override fun getLatestByAllAssistants(): Flow<List<CallRecordEntity>> {
    // Uses SQLite's row-value comparison, testing the two columns together against the pairs the
    // subquery returns.
    val _sql: String =
        "SELECT * FROM call_records WHERE (assistant_id, create_time) IN (SELECT assistant_id, MAX(create_time) FROM call_records GROUP BY assistant_id)"
    // No arguments are bound; the flow depends only on the table contents.
    return createFlow(__db, false, arrayOf("call_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // At least one row per assistant that has any record; an empty table emits an empty list.
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          // Every returned row is kept, including ties for the same assistant.
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filter as getByAssistant, with the order reversed: the oldest create_time comes first.
   * Records that never connected are excluded here as well.
   */
  public override fun getByAssistantOldestFirst(assistantId: String): Flow<List<CallRecordEntity>> {
    val _sql: String =
        "SELECT * FROM call_records WHERE assistant_id = ? AND connected_at IS NOT NULL ORDER BY create_time ASC"
    return createFlow(__db, false, arrayOf("call_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // assistantId fills placeholder 1.
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          _result.add(_item)
        }
        // Emitted oldest first; a new record for this assistant with connected_at set is added at
        // the end on the next run.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sorted by duration_ms descending, with create_time descending breaking ties. For example,
   * durations 5000 (created at 10), 9000 and 5000 (created at 20) come back as 9000, then the 5000
   * created at 20, then the 5000 created at 10.
   */
  public override fun getByAssistantLongestFirst(assistantId: String): Flow<List<CallRecordEntity>> {
    val _sql: String =
        "SELECT * FROM call_records WHERE assistant_id = ? AND connected_at IS NOT NULL ORDER BY duration_ms DESC, create_time DESC"
    return createFlow(__db, false, arrayOf("call_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // assistantId fills placeholder 1 on each re-run.
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          _result.add(_item)
        }
        // The list order is the SQL order; no extra sorting is done in code.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sorted by duration ascending, but ties are still ordered newest first. For example, durations
   * 3000 (created at 10), 3000 (created at 40) and 7000 come out as the 3000 created at 40, then
   * the 3000 created at 10, then 7000.
   */
  public override fun getByAssistantShortestFirst(assistantId: String): Flow<List<CallRecordEntity>> {
    val _sql: String =
        "SELECT * FROM call_records WHERE assistant_id = ? AND connected_at IS NOT NULL ORDER BY duration_ms ASC, create_time DESC"
    return createFlow(__db, false, arrayOf("call_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // assistantId fills placeholder 1.
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          _result.add(_item)
        }
        // Emitted shortest first on every re-run triggered by a write to the table.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns transient records whose audio deadline has passed. forever must be 0, audio and
   * audio_expires_at must both be set, and the deadline must be at or before now. With now = 1000,
   * a row expiring at 1000 is included and one expiring at 1001 is not. The caller supplies now,
   * so it must use the same unit and clock as the stored audio_expires_at values.
   */
  public override suspend fun getExpiredAudioRecords(now: Long): List<CallRecordEntity> {
    val _sql: String =
        "SELECT * FROM call_records WHERE forever = 0 AND audio IS NOT NULL AND audio_expires_at IS NOT NULL AND audio_expires_at <= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // now is bound as an integer at the single placeholder.
        _stmt.bindLong(_argIndex, now)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // Order is whatever SQLite scans, since the query has no ORDER BY.
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          _result.add(_item)
        }
        // Returns an empty list when nothing has expired.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every transient record that still has audio, whatever its audio_expires_at. Compared with
   * getExpiredAudioRecords, this also returns rows with a NULL or future deadline.
   */
  public override suspend fun getNonForeverAudioRecords(): List<CallRecordEntity> {
    // Takes no parameters. Its filter matches the rows that clearAudioForTransient would modify.
    val _sql: String = "SELECT * FROM call_records WHERE forever = 0 AND audio IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // Built from rows as scanned, in no specified order.
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          _result.add(_item)
        }
        // Returned as a snapshot; later writes do not change this list.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns records whose status text is exactly CONNECTED and whose disconnected_at is still
   * NULL. A record drops out once updateEnded writes a non-null disconnectedAt, or once
   * updateStatus or updateStatusWithReason writes a different status.
   */
  public override suspend fun getLeftoverConnected(): List<CallRecordEntity> {
    // The literal is compared as text with SQLite's default case-sensitive matching. It finds only
    // rows whose status was written with exactly this spelling through upsert, markConnected or
    // the status updates.
    val _sql: String =
        "SELECT * FROM call_records WHERE status = 'CONNECTED' AND disconnected_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfAudio: Int = getColumnIndexOrThrow(_stmt, "audio")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfForever: Int = getColumnIndexOrThrow(_stmt, "forever")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfConnectedAt: Int = getColumnIndexOrThrow(_stmt, "connected_at")
        val _columnIndexOfDisconnectedAt: Int = getColumnIndexOrThrow(_stmt, "disconnected_at")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfEndReason: Int = getColumnIndexOrThrow(_stmt, "end_reason")
        val _columnIndexOfAudioExpiresAt: Int = getColumnIndexOrThrow(_stmt, "audio_expires_at")
        val _columnIndexOfInitiator: Int = getColumnIndexOrThrow(_stmt, "initiator")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "last_heartbeat_at")
        // May be empty; no ordering is applied.
        val _result: MutableList<CallRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpStartTime: Long?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          }
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpAudio: String?
          if (_stmt.isNull(_columnIndexOfAudio)) {
            _tmpAudio = null
          } else {
            _tmpAudio = _stmt.getText(_columnIndexOfAudio)
          }
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpForever: Int
          _tmpForever = _stmt.getLong(_columnIndexOfForever).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpConnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfConnectedAt)) {
            _tmpConnectedAt = null
          } else {
            _tmpConnectedAt = _stmt.getLong(_columnIndexOfConnectedAt)
          }
          val _tmpDisconnectedAt: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectedAt)) {
            _tmpDisconnectedAt = null
          } else {
            _tmpDisconnectedAt = _stmt.getLong(_columnIndexOfDisconnectedAt)
          }
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpEndReason: String?
          if (_stmt.isNull(_columnIndexOfEndReason)) {
            _tmpEndReason = null
          } else {
            _tmpEndReason = _stmt.getText(_columnIndexOfEndReason)
          }
          val _tmpAudioExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfAudioExpiresAt)) {
            _tmpAudioExpiresAt = null
          } else {
            _tmpAudioExpiresAt = _stmt.getLong(_columnIndexOfAudioExpiresAt)
          }
          val _tmpInitiator: String
          _tmpInitiator = _stmt.getText(_columnIndexOfInitiator)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          _item = CallRecordEntity(_tmpId,_tmpAssistantId,_tmpConversationId,_tmpStartTime,_tmpEndTime,_tmpAudio,_tmpCreateTime,_tmpForever,_tmpStatus,_tmpConnectedAt,_tmpDisconnectedAt,_tmpDurationMs,_tmpEndReason,_tmpAudioExpiresAt,_tmpInitiator,_tmpLastHeartbeatAt)
          _result.add(_item)
        }
        // Each entity carries its full state, so callers can use connected_at or last_heartbeat_at
        // without a second query.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Collects every non-null audio value from all records, transient or not, without removing
   * duplicates. Two records that point at the same path yield it twice.
   */
  public override suspend fun getReferencedAudioPaths(): List<String> {
    // Selects only the audio column, so rows are read as plain strings rather than entities.
    val _sql: String = "SELECT audio FROM call_records WHERE audio IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is the only column the query selects, so no name lookup is needed. The WHERE
          // clause ensures getText never meets a NULL here.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        // An empty list means no record references any audio.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the audio reference and its deadline from every record with forever = 0, in one
   * statement inside a write transaction. Records with a non-zero forever keep both. The rows
   * themselves remain, with their status, times and duration unchanged.
   */
  public override suspend fun clearAudioForTransient(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE call_records SET audio = NULL, audio_expires_at = NULL WHERE forever = 0 AND audio IS NOT NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A single step executes the UPDATE. There is no result row, and the number of affected rows
      // is not returned.
      _stmt.step()
    } finally {
      // Closed even if the update fails, before the transaction started by performSuspending ends.
      _stmt.close()
    }
  }

  /**
   * Changes only status for the row with this id. An unknown id updates nothing, and the call
   * still returns normally.
   */
  public override suspend fun updateStatus(callId: String, status: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE call_records SET status = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Placeholders are numbered in SQL order, so status goes to position 1 and the id in the
      // WHERE clause to position 2.
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      _stmt.bindText(_argIndex, callId)
      // Runs the update once; whether a row matched is not reported.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets status and connected_at in one statement, so both change together. Once connected_at is
   * non-null, the record starts appearing in the per-assistant lists. Passing the status text
   * CONNECTED also makes it a candidate for getLeftoverConnected until it is ended.
   */
  public override suspend fun markConnected(
    callId: String,
    status: String,
    connectedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE call_records SET status = ?, connected_at = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      // connectedAt is non-null here, so this method can only set a timestamp, never clear it.
      _stmt.bindLong(_argIndex, connectedAt)
      _argIndex = 3
      // The id goes last, at position 3, because it belongs to the WHERE clause after the two SET
      // values.
      _stmt.bindText(_argIndex, callId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets status and end_reason together. A null endReason writes SQL NULL, which erases any
   * earlier reason instead of keeping it.
   */
  public override suspend fun updateStatusWithReason(
    callId: String,
    status: String,
    endReason: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE call_records SET status = ?, end_reason = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      // Null and non-null values need different bind calls; both fill position 2.
      if (endReason == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, endReason)
      }
      _argIndex = 3
      // The id is always bound at position 3, after the nullable reason.
      _stmt.bindText(_argIndex, callId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes the whole end state of a call in one UPDATE: status, both connection times, duration
   * and end reason. A null connectedAt or disconnectedAt replaces the stored value with NULL
   * rather than leaving it. Passing connectedAt = null for a call that had connected therefore
   * removes it from the per-assistant lists. Passing disconnectedAt = null keeps a CONNECTED
   * record visible to getLeftoverConnected.
   */
  public override suspend fun updateEnded(
    callId: String,
    status: String,
    connectedAt: Long?,
    disconnectedAt: Long?,
    durationMs: Long,
    endReason: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE call_records SET status = ?, connected_at = ?, disconnected_at = ?, duration_ms = ?, end_reason = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      // Position 2 receives NULL or the connection time. The stored value is replaced either way.
      if (connectedAt == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, connectedAt)
      }
      _argIndex = 3
      // The same rule applies at position 3 for the disconnection time.
      if (disconnectedAt == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, disconnectedAt)
      }
      _argIndex = 4
      // durationMs is always written and directly changes the order of the longest-first and
      // shortest-first lists.
      _stmt.bindLong(_argIndex, durationMs)
      _argIndex = 5
      // A null end reason clears any reason stored earlier, for example by updateStatusWithReason.
      if (endReason == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, endReason)
      }
      _argIndex = 6
      // The id is bound last at position 6, matching the single placeholder in the WHERE clause.
      _stmt.bindText(_argIndex, callId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces audio and its expiry as a pair and leaves forever alone. Whether the new audio is
   * swept therefore depends on the forever value already stored. Audio set with a null
   * audioExpiresAt shows up in getNonForeverAudioRecords, but never in getExpiredAudioRecords.
   */
  public override suspend fun updateAudio(
    callId: String,
    audio: String?,
    audioExpiresAt: Long?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE call_records SET audio = ?, audio_expires_at = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // A null audio writes NULL, which takes the record out of every audio query here.
      if (audio == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, audio)
      }
      _argIndex = 2
      // The deadline at position 2 is written independently of whether audio is null.
      if (audioExpiresAt == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, audioExpiresAt)
      }
      _argIndex = 3
      // The id goes to position 3.
      _stmt.bindText(_argIndex, callId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores the flag as an integer. The sweep queries test forever = 0 exactly, so any other value,
   * not only 1, exempts the record's audio from them.
   */
  public override suspend fun updateForever(callId: String, forever: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE call_records SET forever = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Widened to Long for binding; reads narrow it back with toInt.
      _stmt.bindLong(_argIndex, forever.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, callId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes one record's audio and deadline and also resets forever to 0. This differs from
   * clearAudioForTransient, which only touches rows already at 0 and leaves forever as it is.
   */
  public override suspend fun clearAudio(callId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE call_records SET audio = NULL, audio_expires_at = NULL, forever = 0 WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The id is the only bound value; the three new values are written into the SQL as literals.
      _stmt.bindText(_argIndex, callId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Moves start_time only backwards. The new value is written when no start is stored or the
   * stored one is later. Stored 500 with startTime 300 sets 300. Stored 500 with 700 leaves 500.
   * Stored NULL with 700 sets 700. An equal value fails both tests, so nothing is written.
   */
  public override suspend fun updateStartTimeIfEarlier(callId: String, startTime: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE call_records SET start_time = ? WHERE id = ? AND (start_time IS NULL OR start_time > ?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // startTime is bound twice, at 1 for the SET value and at 3 for the comparison, because each
      // placeholder needs its own binding.
      _stmt.bindLong(_argIndex, startTime)
      _argIndex = 2
      // The id at position 2 limits the update to one record before the time comparison applies.
      _stmt.bindText(_argIndex, callId)
      _argIndex = 3
      _stmt.bindLong(_argIndex, startTime)
      // A stored value that is already earlier leaves the row untouched, and no error is raised.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Moves end_time only forwards. With a stored 800, endTime 900 writes 900 while endTime 600
   * leaves 800. A NULL end_time is always replaced, and an equal value changes nothing.
   */
  public override suspend fun updateEndTimeIfLater(callId: String, endTime: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE call_records SET end_time = ? WHERE id = ? AND (end_time IS NULL OR end_time < ?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // As in updateStartTimeIfEarlier, the same value fills the SET placeholder here and the
      // comparison placeholder at position 3.
      _stmt.bindLong(_argIndex, endTime)
      _argIndex = 2
      _stmt.bindText(_argIndex, callId)
      _argIndex = 3
      _stmt.bindLong(_argIndex, endTime)
      // Only one step is needed; the guard is evaluated by SQLite inside the UPDATE.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Overwrites last_heartbeat_at without comparing. An older heartbeatAt that arrives after a
   * newer one moves the stored value back, unlike the guarded start and end updates.
   */
  public override suspend fun touchHeartbeat(callId: String, heartbeatAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE call_records SET last_heartbeat_at = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // heartbeatAt fills position 1 and the id position 2.
      _stmt.bindLong(_argIndex, heartbeatAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, callId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every record of the assistant, whether connected, ended or still marked CONNECTED. The
   * statement only removes rows. Once they are gone, their audio values stop appearing in
   * getReferencedAudioPaths.
   */
  public override suspend fun deleteByAssistant(assistantId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM call_records WHERE assistant_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // An assistant with no records deletes nothing, and the call still returns normally.
      _stmt.bindText(_argIndex, assistantId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes the single record with this id. An open getByIdFlow for that id emits null on its next
   * run.
   */
  public override suspend fun deleteById(callId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM call_records WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // An unknown id matches no row, and nothing else changes.
      _stmt.bindText(_argIndex, callId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports that no type converters are needed: every column maps directly to a String, Long or
   * Int property of the entity.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
