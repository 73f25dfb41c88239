/*
 * Implements RadioEpisodeDeletionLogDao with prepared SQLite statements on connections from a
 * RoomDatabase. An insert adapter is built once in init; it holds the INSERT OR REPLACE text and
 * binds entity fields to its ten placeholders. The read methods prepare their SQL on the
 * connection that performSuspending supplies, bind arguments and resolve columns by name. They
 * then step through the rows and close the statement in finally.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeDeletionLogEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class RadioEpisodeDeletionLogDao_Impl(
  __db: RoomDatabase,
) : RadioEpisodeDeletionLogDao {
  private val __db: RoomDatabase

  /**
   * Reused for every insert; its column list order must match the bind indices used below.
   */
  private val __insertAdapterOfRadioEpisodeDeletionLogEntity:
      EntityInsertAdapter<RadioEpisodeDeletionLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfRadioEpisodeDeletionLogEntity = object :
        EntityInsertAdapter<RadioEpisodeDeletionLogEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `radio_episode_deletion_logs` (`id`,`episode_id`,`episode_title`,`channel_id`,`creator_agent_id`,`operator_id`,`operator_type`,`reason`,`requested_by_user`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Indices are 1-based and follow the column order in createQuery, from 1 for id to 10 for
      // deleted_at.
      protected override fun bind(statement: SQLiteStatement,
          entity: RadioEpisodeDeletionLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.episodeId)
        statement.bindText(3, entity.episodeTitle)
        // channel_id is the only nullable field, so a null is bound explicitly as NULL instead of
        // as text.
        val _tmpChannelId: String? = entity.channelId
        if (_tmpChannelId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpChannelId)
        }
        statement.bindText(5, entity.creatorAgentId)
        statement.bindText(6, entity.operatorId)
        statement.bindText(7, entity.operatorType)
        statement.bindText(8, entity.reason)
        // The Int flag is widened to a SQLite integer, and getRecent narrows it back with toInt.
        statement.bindLong(9, entity.requestedByUser.toLong())
        statement.bindLong(10, entity.deletedAt)
      }
    }
  }

  /**
   * The flags request a writable connection inside a transaction; an existing log with the same id
   * is deleted and replaced.
   */
  public override suspend fun insert(log: RadioEpisodeDeletionLogEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRadioEpisodeDeletionLogEntity.insert(_connection, log)
  }

  public override suspend fun getRecent(
    limit: Int,
    offset: Int,
  ): List<RadioEpisodeDeletionLogEntity> {
    val _sql: String = "SELECT * FROM radio_episode_deletion_logs ORDER BY deleted_at DESC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // LIMIT is bound at index 1 and OFFSET at index 2, matching placeholder order; for
        // example, limit 20 and offset 40 return the third page of twenty.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, offset.toLong())
        // Column positions are looked up by name once, before the loop; a missing column throws
        // instead of reading a wrong index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
        val _columnIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "episode_title")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfCreatorAgentId: Int = getColumnIndexOrThrow(_stmt, "creator_agent_id")
        val _columnIndexOfOperatorId: Int = getColumnIndexOrThrow(_stmt, "operator_id")
        val _columnIndexOfOperatorType: Int = getColumnIndexOrThrow(_stmt, "operator_type")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfRequestedByUser: Int = getColumnIndexOrThrow(_stmt, "requested_by_user")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<RadioEpisodeDeletionLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RadioEpisodeDeletionLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEpisodeId: String
          _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          val _tmpEpisodeTitle: String
          _tmpEpisodeTitle = _stmt.getText(_columnIndexOfEpisodeTitle)
          // Only channel_id is checked for NULL; the other text columns are read straight into
          // non-null fields.
          val _tmpChannelId: String?
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          }
          val _tmpCreatorAgentId: String
          _tmpCreatorAgentId = _stmt.getText(_columnIndexOfCreatorAgentId)
          val _tmpOperatorId: String
          _tmpOperatorId = _stmt.getText(_columnIndexOfOperatorId)
          val _tmpOperatorType: String
          _tmpOperatorType = _stmt.getText(_columnIndexOfOperatorType)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpRequestedByUser: Int
          _tmpRequestedByUser = _stmt.getLong(_columnIndexOfRequestedByUser).toInt()
          val _tmpDeletedAt: Long
          _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          _item = RadioEpisodeDeletionLogEntity(id = _tmpId,
              episodeId = _tmpEpisodeId,
              episodeTitle = _tmpEpisodeTitle,
              channelId = _tmpChannelId,
              creatorAgentId = _tmpCreatorAgentId,
              operatorId = _tmpOperatorId,
              operatorType = _tmpOperatorType,
              reason = _tmpReason,
              requestedByUser = _tmpRequestedByUser,
              deletedAt = _tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Running in finally releases the statement even when a lookup or read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun countAll(): Int {
    val _sql: String = "SELECT COUNT(*) FROM radio_episode_deletion_logs"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even for an empty table, which gives 0; the else branch also
        // yields 0 if no row comes back.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every field maps to a plain text or integer column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
