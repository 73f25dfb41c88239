/*
 * Keeps a per-field history of values in profile_history for a target, which is named by
 * targetType and targetId. New versions go in through an INSERT OR ABORT adapter. The history flow
 * runs its query again whenever the table changes and lists the newest first.
 * trimOldVersionsForField caps how many versions of one field survive. Writes run in a write
 * transaction through performSuspending, and each statement binds by position and is closed in a
 * finally block.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.ProfileHistoryEntity

/**
 * Implements ProfileHistoryDAO on the profile_history table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ProfileHistoryDAO_Impl(
  private val __db: RoomDatabase,
) : ProfileHistoryDAO {
  private val __insertAdapterOfProfileHistoryEntity: EntityInsertAdapter<ProfileHistoryEntity> = object : EntityInsertAdapter<ProfileHistoryEntity>() {
    // An id of 0 becomes NULL, so SQLite assigns one. OR ABORT makes a clash, such as a nonzero id
    // already in use, throw instead of replacing the row.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `profile_history` (`id`,`targetType`,`targetId`,`fieldKey`,`oldValue`,`newValue`,`batchId`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ProfileHistoryEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.targetType)
      statement.bindText(3, entity.targetId)
      statement.bindText(4, entity.fieldKey)
      statement.bindText(5, entity.oldValue)
      statement.bindText(6, entity.newValue)
      // batchId is stored as given, and no query in this DAO filters on it.
      statement.bindLong(7, entity.batchId)
      statement.bindLong(8, entity.createdAt)
    }
  }

  public override fun getHistoryFlow(targetType: String, targetId: String): Flow<List<ProfileHistoryEntity>> {
    val _sql: String = "SELECT * FROM profile_history WHERE targetType = ? AND targetId = ? ORDER BY createdAt DESC"
    // The flow runs the select once when collected and again after each write Room reports for
    // profile_history, including the inserts and trims below. A target without history emits an
    // empty list.
    return createFlow(__db, false, arrayOf("profile_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, targetType)
        _argIndex++
        _stmt.bindText(_argIndex, targetId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "targetType")
        val _columnIndexOfTargetId: Int = getColumnIndexOrThrow(_stmt, "targetId")
        val _columnIndexOfFieldKey: Int = getColumnIndexOrThrow(_stmt, "fieldKey")
        val _columnIndexOfOldValue: Int = getColumnIndexOrThrow(_stmt, "oldValue")
        val _columnIndexOfNewValue: Int = getColumnIndexOrThrow(_stmt, "newValue")
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ProfileHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProfileHistoryEntity = ProfileHistoryEntity(
            id = _stmt.getLong(_columnIndexOfId),
            targetType = _stmt.getText(_columnIndexOfTargetType),
            targetId = _stmt.getText(_columnIndexOfTargetId),
            fieldKey = _stmt.getText(_columnIndexOfFieldKey),
            oldValue = _stmt.getText(_columnIndexOfOldValue),
            newValue = _stmt.getText(_columnIndexOfNewValue),
            batchId = _stmt.getLong(_columnIndexOfBatchId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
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
   * Returns the rowid SQLite assigned, which is the entity's id when it carried 0.
   */
  public override suspend fun insert(entity: ProfileHistoryEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProfileHistoryEntity.insertAndReturnId(_connection, entity)
  }

  public override suspend fun trimOldVersionsForField(targetType: String, targetId: String, fieldKey: String, keepCount: Int): Unit {
    // The subquery picks the keepCount newest ids of one field, and the outer filter limits the
    // delete to that same field, so other fields and targets are untouched. Example: five versions
    // with keepCount 3 lose the two oldest. keepCount 0 deletes them all, and a negative keepCount
    // means no limit in SQLite, so nothing is deleted. When rows tie on createdAt at the cut,
    // which of them are kept is not fixed.
    val _sql: String = "DELETE FROM profile_history WHERE id NOT IN (SELECT id FROM profile_history WHERE targetType = ? AND targetId = ? AND fieldKey = ? ORDER BY createdAt DESC LIMIT ?) AND targetType = ? AND targetId = ? AND fieldKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The three keys are bound twice: for subquery markers 1 to 3 and for outer-filter markers
        // 5 to 7. keepCount fills marker 4.
        _stmt.bindText(_argIndex, targetType)
        _argIndex++
        _stmt.bindText(_argIndex, targetId)
        _argIndex++
        _stmt.bindText(_argIndex, fieldKey)
        _argIndex++
        _stmt.bindLong(_argIndex, keepCount.toLong())
        _argIndex++
        _stmt.bindText(_argIndex, targetType)
        _argIndex++
        _stmt.bindText(_argIndex, targetId)
        _argIndex++
        _stmt.bindText(_argIndex, fieldKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByTarget(targetType: String, targetId: String): Unit {
    // Removes the history of every field of the target at once.
    val _sql: String = "DELETE FROM profile_history WHERE targetType = ? AND targetId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, targetType)
        _argIndex++
        _stmt.bindText(_argIndex, targetId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
  public companion object {
    /**
     * Empty, since every column binds as plain text or an integer and needs no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
