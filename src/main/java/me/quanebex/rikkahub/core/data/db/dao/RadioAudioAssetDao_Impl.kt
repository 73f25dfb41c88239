/*
 * Reads and writes rows of the radio_audio_assets table, mapping each row to a
 * RadioAudioAssetEntity with twelve fields. Every suspending method hands its SQL to Room's
 * performSuspending on one shared database. Queries pass read-only with no transaction, and
 * changes pass writable inside a transaction. Queries prepare a statement, bind arguments, find
 * column positions by name, step through the rows and build entities, closing the statement in a
 * finally block. Writes go through the upsert adapter built in init or through plain UPDATE and
 * DELETE statements. observeByEpisode wraps the episode query in a Flow that runs again when the
 * table changes.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity

/**
 * Implements RadioAudioAssetDao on the RoomDatabase passed to the constructor; the annotation only
 * turns off warnings for casts, shadowed names, unchecked casts and deprecated calls in the body.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION")
public class RadioAudioAssetDao_Impl(
  __db: RoomDatabase,
) : RadioAudioAssetDao {
  /**
   * The database every statement in this class runs on; it is shared by the upsert call, every
   * performSuspending call and the Flow built by createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Pairs an INSERT adapter with an UPDATE-by-id adapter; following Room's upsert behaviour it
   * tries the insert first and, when that fails on a key conflict, runs the update for the same
   * entity instead.
   */
  private val __upsertAdapterOfRadioAudioAssetEntity: EntityUpsertAdapter<RadioAudioAssetEntity>

  init {
    // Both fields are vals set only here, so the database and the adapter stay the same for the
    // whole life of this object.
    this.__db = __db
    // The adapters hold only SQL text and bind logic; each upsert call supplies the connection, so
    // one adapter instance serves every call.
    this.__upsertAdapterOfRadioAudioAssetEntity = EntityUpsertAdapter<RadioAudioAssetEntity>(object :
        EntityInsertAdapter<RadioAudioAssetEntity>() {
      // The column list and the twelve placeholders follow the same order that bind uses for
      // indices 1 to 12. Adding or moving a column means changing the list and every bind index
      // together.
      protected override fun createQuery(): String = "INSERT INTO `radio_audio_assets` (`id`,`episode_id`,`file_path`,`provider_id`,`voice_id`,`duration_ms`,`file_size`,`status`,`content_hash`,`created_at`,`expires_at`,`task_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 12. Non-null fields bind directly, while expiresAt and taskId, the
      // only nullable ones, get an explicit NULL when absent because bindLong and bindText need a
      // real value.
      protected override fun bind(statement: SQLiteStatement, entity: RadioAudioAssetEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.episodeId)
        statement.bindText(3, entity.filePath)
        statement.bindText(4, entity.providerId)
        statement.bindText(5, entity.voiceId)
        statement.bindLong(6, entity.durationMs)
        statement.bindLong(7, entity.fileSize)
        statement.bindText(8, entity.status)
        statement.bindText(9, entity.contentHash)
        statement.bindLong(10, entity.createdAt)
        // A missing expiry is stored as SQL NULL, which getExpiredBackups skips through its IS NOT
        // NULL test, so such a row is never returned as expired.
        val _tmpExpiresAt: Long? = entity.expiresAt
        if (_tmpExpiresAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpExpiresAt)
        }
        // A missing taskId becomes NULL; since task_id = ? is never true for NULL in SQL,
        // getByTaskId can never find such a row.
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTaskId)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<RadioAudioAssetEntity>() {
      // Rewrites all twelve columns of the row whose id equals the thirteenth placeholder, so
      // upserting an existing id replaces every stored value, and nullable fields passed as null
      // are set back to NULL.
      protected override fun createQuery(): String = "UPDATE `radio_audio_assets` SET `id` = ?,`episode_id` = ?,`file_path` = ?,`provider_id` = ?,`voice_id` = ?,`duration_ms` = ?,`file_size` = ?,`status` = ?,`content_hash` = ?,`created_at` = ?,`expires_at` = ?,`task_id` = ? WHERE `id` = ?"

      // Binds 1 to 12 exactly as the insert adapter does, then binds the id again for the WHERE
      // clause; each bind body must stay in step with its own query text.
      protected override fun bind(statement: SQLiteStatement, entity: RadioAudioAssetEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.episodeId)
        statement.bindText(3, entity.filePath)
        statement.bindText(4, entity.providerId)
        statement.bindText(5, entity.voiceId)
        statement.bindLong(6, entity.durationMs)
        statement.bindLong(7, entity.fileSize)
        statement.bindText(8, entity.status)
        statement.bindText(9, entity.contentHash)
        statement.bindLong(10, entity.createdAt)
        val _tmpExpiresAt: Long? = entity.expiresAt
        if (_tmpExpiresAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpExpiresAt)
        }
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTaskId)
        }
        // Placeholder 13 selects the row to update; because SET id takes the same value, the key
        // of the row does not change.
        statement.bindText(13, entity.id)
      }
    })
  }

  /**
   * Runs the adapter on a writable connection inside a transaction. For example, upserting an
   * asset with a new id inserts one row. Upserting an entity with that same id but a different
   * status makes the insert hit the key conflict, so the update overwrites all columns of that row
   * and no duplicate appears.
   */
  public override suspend fun upsert(asset: RadioAudioAssetEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfRadioAudioAssetEntity.upsert(_connection, asset)
  }

  /**
   * Looks up one asset by id and returns null when no row has it.
   */
  public override suspend fun getById(id: String): RadioAudioAssetEntity? {
    val _sql: String = "SELECT * FROM radio_audio_assets WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement on every path, including when a column
      // lookup or a read throws, so no statement outlives the connection lambda.
      try {
        _stmt.bindText(1, id)
        // Column positions come from the names in the SELECT * result, so the physical order of
        // columns in the table does not matter; a missing column makes getColumnIndexOrThrow throw
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "provider_id")
        val _columnIndexOfVoiceId: Int = getColumnIndexOrThrow(_stmt, "voice_id")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "file_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "content_hash")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _result: RadioAudioAssetEntity?
        if (_stmt.step()) {
          val _tmpId: String
          // Non-nullable fields are read straight from their columns; only expires_at and task_id
          // are checked with isNull first.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpVoiceId: String
          _tmpVoiceId = _stmt.getText(_columnIndexOfVoiceId)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpContentHash: String
          _tmpContentHash = _stmt.getText(_columnIndexOfContentHash)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          // Arguments are positional, so their order must match the constructor of
          // RadioAudioAssetEntity: id, episodeId, filePath, providerId, voiceId, durationMs,
          // fileSize, status, contentHash, createdAt, expiresAt, taskId.
          _result = RadioAudioAssetEntity(_tmpId,_tmpEpisodeId,_tmpFilePath,_tmpProviderId,_tmpVoiceId,_tmpDurationMs,_tmpFileSize,_tmpStatus,_tmpContentHash,_tmpCreatedAt,_tmpExpiresAt,_tmpTaskId)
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
   * Returns every asset of one episode, newest first by created_at. For example, rows created at
   * 100, 300 and 200 come back as 300, 200, 100; rows with the same created_at have no defined
   * order among themselves.
   */
  public override suspend fun getByEpisode(episodeId: String): List<RadioAudioAssetEntity> {
    val _sql: String = "SELECT * FROM radio_audio_assets WHERE episode_id = ? ORDER BY created_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, episodeId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "provider_id")
        val _columnIndexOfVoiceId: Int = getColumnIndexOrThrow(_stmt, "voice_id")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "file_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "content_hash")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        // The list starts empty, so an episode with no rows gives an empty list rather than null.
        val _result: MutableList<RadioAudioAssetEntity> = mutableListOf()
        // Each step moves to the next row; the loop ends when step returns false after the last
        // row.
        while (_stmt.step()) {
          val _item: RadioAudioAssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpVoiceId: String
          _tmpVoiceId = _stmt.getText(_columnIndexOfVoiceId)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpContentHash: String
          _tmpContentHash = _stmt.getText(_columnIndexOfContentHash)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          _item = RadioAudioAssetEntity(_tmpId,_tmpEpisodeId,_tmpFilePath,_tmpProviderId,_tmpVoiceId,_tmpDurationMs,_tmpFileSize,_tmpStatus,_tmpContentHash,_tmpCreatedAt,_tmpExpiresAt,_tmpTaskId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not suspending: it only builds the Flow. The query runs when the Flow is collected and again
   * each time the radio_audio_assets table is reported as changed, emitting the full newest-first
   * list.
   */
  public override fun observeByEpisode(episodeId: String): Flow<List<RadioAudioAssetEntity>> {
    val _sql: String = "SELECT * FROM radio_audio_assets WHERE episode_id = ? ORDER BY created_at DESC"
    // Changes are tracked per table, not per episode, so a write to any row in radio_audio_assets,
    // such as an upsert for another episode, makes this query run again.
    return createFlow(__db, false, arrayOf("radio_audio_assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The statement is prepared, bound and closed again on every run of the lambda, so each
        // emission uses a fresh statement with the same episodeId.
        _stmt.bindText(1, episodeId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "provider_id")
        val _columnIndexOfVoiceId: Int = getColumnIndexOrThrow(_stmt, "voice_id")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "file_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "content_hash")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _result: MutableList<RadioAudioAssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RadioAudioAssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpVoiceId: String
          _tmpVoiceId = _stmt.getText(_columnIndexOfVoiceId)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpContentHash: String
          _tmpContentHash = _stmt.getText(_columnIndexOfContentHash)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          _item = RadioAudioAssetEntity(_tmpId,_tmpEpisodeId,_tmpFilePath,_tmpProviderId,_tmpVoiceId,_tmpDurationMs,_tmpFileSize,_tmpStatus,_tmpContentHash,_tmpCreatedAt,_tmpExpiresAt,_tmpTaskId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the episode's row whose status is the text CURRENT, or null. With LIMIT 1 and no ORDER
   * BY, if several rows match, SQLite alone decides which one comes back.
   */
  public override suspend fun getCurrent(episodeId: String): RadioAudioAssetEntity? {
    val _sql: String = "SELECT * FROM radio_audio_assets WHERE episode_id = ? AND status = 'CURRENT' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, episodeId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "provider_id")
        val _columnIndexOfVoiceId: Int = getColumnIndexOrThrow(_stmt, "voice_id")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "file_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "content_hash")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _result: RadioAudioAssetEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpVoiceId: String
          _tmpVoiceId = _stmt.getText(_columnIndexOfVoiceId)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpContentHash: String
          _tmpContentHash = _stmt.getText(_columnIndexOfContentHash)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          _result = RadioAudioAssetEntity(_tmpId,_tmpEpisodeId,_tmpFilePath,_tmpProviderId,_tmpVoiceId,_tmpDurationMs,_tmpFileSize,_tmpStatus,_tmpContentHash,_tmpCreatedAt,_tmpExpiresAt,_tmpTaskId)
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
   * Works like getCurrent but for the status BACKUP. Here a row's status changes only through
   * updateStatus or a full upsert, so moving an asset between CURRENT and BACKUP goes through one
   * of those.
   */
  public override suspend fun getBackup(episodeId: String): RadioAudioAssetEntity? {
    val _sql: String = "SELECT * FROM radio_audio_assets WHERE episode_id = ? AND status = 'BACKUP' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, episodeId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "provider_id")
        val _columnIndexOfVoiceId: Int = getColumnIndexOrThrow(_stmt, "voice_id")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "file_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "content_hash")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _result: RadioAudioAssetEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpVoiceId: String
          _tmpVoiceId = _stmt.getText(_columnIndexOfVoiceId)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpContentHash: String
          _tmpContentHash = _stmt.getText(_columnIndexOfContentHash)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          _result = RadioAudioAssetEntity(_tmpId,_tmpEpisodeId,_tmpFilePath,_tmpProviderId,_tmpVoiceId,_tmpDurationMs,_tmpFileSize,_tmpStatus,_tmpContentHash,_tmpCreatedAt,_tmpExpiresAt,_tmpTaskId)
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
   * Finds an asset by task and content hash together. Both must match, so the same taskId with a
   * different contentHash gives null, and rows with a NULL task_id never match.
   */
  public override suspend fun getByTaskId(taskId: String, contentHash: String):
      RadioAudioAssetEntity? {
    val _sql: String = "SELECT * FROM radio_audio_assets WHERE task_id = ? AND content_hash = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Index 1 goes to task_id and index 2 to content_hash, in the same order as the
        // placeholders in the WHERE clause; swapping them would search the wrong columns.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        _stmt.bindText(_argIndex, contentHash)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "provider_id")
        val _columnIndexOfVoiceId: Int = getColumnIndexOrThrow(_stmt, "voice_id")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "file_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "content_hash")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _result: RadioAudioAssetEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpVoiceId: String
          _tmpVoiceId = _stmt.getText(_columnIndexOfVoiceId)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpContentHash: String
          _tmpContentHash = _stmt.getText(_columnIndexOfContentHash)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          _result = RadioAudioAssetEntity(_tmpId,_tmpEpisodeId,_tmpFilePath,_tmpProviderId,_tmpVoiceId,_tmpDurationMs,_tmpFileSize,_tmpStatus,_tmpContentHash,_tmpCreatedAt,_tmpExpiresAt,_tmpTaskId)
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
   * Returns every row in the table. With no ORDER BY, the order is whatever SQLite produces, and
   * an empty table gives an empty list.
   */
  public override suspend fun getAll(): List<RadioAudioAssetEntity> {
    val _sql: String = "SELECT * FROM radio_audio_assets"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "provider_id")
        val _columnIndexOfVoiceId: Int = getColumnIndexOrThrow(_stmt, "voice_id")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "file_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "content_hash")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _result: MutableList<RadioAudioAssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RadioAudioAssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpVoiceId: String
          _tmpVoiceId = _stmt.getText(_columnIndexOfVoiceId)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpContentHash: String
          _tmpContentHash = _stmt.getText(_columnIndexOfContentHash)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          _item = RadioAudioAssetEntity(_tmpId,_tmpEpisodeId,_tmpFilePath,_tmpProviderId,_tmpVoiceId,_tmpDurationMs,_tmpFileSize,_tmpStatus,_tmpContentHash,_tmpCreatedAt,_tmpExpiresAt,_tmpTaskId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists BACKUP rows whose expiry is at or before now. For example, with now = 1000, a BACKUP
   * expiring at 1000 is returned but one at 1001 is not. A row with NULL expires_at is also left
   * out, and so is a CURRENT row expiring at 500, because the status filter excludes it.
   */
  public override suspend fun getExpiredBackups(now: Long): List<RadioAudioAssetEntity> {
    val _sql: String = "SELECT * FROM radio_audio_assets WHERE status = 'BACKUP' AND expires_at IS NOT NULL AND expires_at <= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // now is compared directly with the stored expires_at values, so it must use the same unit
        // and clock as the values written by upsert and updateStatus.
        _stmt.bindLong(_argIndex, now)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "provider_id")
        val _columnIndexOfVoiceId: Int = getColumnIndexOrThrow(_stmt, "voice_id")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "file_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "content_hash")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _result: MutableList<RadioAudioAssetEntity> = mutableListOf()
        // Each matching row is mapped the same way as in getAll, and the list is empty when
        // nothing has expired yet.
        while (_stmt.step()) {
          val _item: RadioAudioAssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpVoiceId: String
          _tmpVoiceId = _stmt.getText(_columnIndexOfVoiceId)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpContentHash: String
          _tmpContentHash = _stmt.getText(_columnIndexOfContentHash)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The WHERE clause already excludes NULL expires_at, so for these rows the check always
          // falls through to getLong.
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          _item = RadioAudioAssetEntity(_tmpId,_tmpEpisodeId,_tmpFilePath,_tmpProviderId,_tmpVoiceId,_tmpDurationMs,_tmpFileSize,_tmpStatus,_tmpContentHash,_tmpCreatedAt,_tmpExpiresAt,_tmpTaskId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only status and expires_at of one row and leaves the other ten columns as stored. An
   * unknown id updates nothing and raises no error.
   */
  public override suspend fun updateStatus(
    id: String,
    status: String,
    expiresAt: Long?,
  ): Unit {
    val _sql: String = "UPDATE radio_audio_assets SET status = ?, expires_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are filled in their SQL order: status, then expires_at, then the id in the
        // WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        // Passing null clears the expiry. For example, a BACKUP given a time shows up in
        // getExpiredBackups once now reaches it, while one given null never does.
        if (expiresAt == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, expiresAt)
        }
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // step runs the update. The count of changed rows is not read, so a caller cannot tell
        // from this method whether the id existed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row with this id and does nothing if there is none; only the database row goes,
   * and nothing here touches the file at file_path.
   */
  public override suspend fun deleteById(id: String): Unit {
    val _sql: String = "DELETE FROM radio_audio_assets WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the episode whatever its status, CURRENT and BACKUP alike; as with
   * deleteById, this code leaves files on disk alone.
   */
  public override suspend fun deleteByEpisode(episodeId: String): Unit {
    val _sql: String = "DELETE FROM radio_audio_assets WHERE episode_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, episodeId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table in one statement inside a transaction; any Flow from observeByEpisode then
   * runs again and emits an empty list.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM radio_audio_assets"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converters this DAO depends on. The list is empty because every column maps
   * directly to String, Long or their nullable forms.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
