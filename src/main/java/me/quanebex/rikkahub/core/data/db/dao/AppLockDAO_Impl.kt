/*
 * Implements the AppLockDAO operations for the app_locks table on a RoomDatabase, turning
 * AppLockEntity objects into rows and rows back into entities. Writes run through
 * performSuspending inside a write transaction, and one-shot reads use a read-only connection.
 * getAllLocks wraps the same SELECT in a Flow that reruns whenever app_locks is invalidated. The
 * insert adapter built in init fixes the column order for writes, and each reader finds column
 * positions by name before stepping rows, so both must stay in step with the table's ten columns.
 * Every prepared statement is closed in a finally block, whether the query succeeds or throws.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.AppLockEntity
import kotlin.reflect.KClass

/**
 * Keeps only the database handle it is given; each method prepares its own statement on the
 * connection Room supplies, so no state is held between calls.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppLockDAO_Impl(
  private val __db: RoomDatabase,
) : AppLockDAO {
  /**
   * Created once in init and reused by every upsertLock call; its query text and bind indices
   * together decide how an AppLockEntity is laid out as a row.
   */
  private val insertAdapterOfAppLockEntity: EntityInsertAdapter<AppLockEntity>
  init {
    this.insertAdapterOfAppLockEntity = object : EntityInsertAdapter<AppLockEntity>() {
      // INSERT OR REPLACE makes SQLite delete any row that conflicts on a primary or unique key
      // before inserting, which is what makes upsertLock an upsert. The ten placeholders must
      // match bind indices 1 to 10 below, in the same column order.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `app_locks` (`package_name`,`app_name`,`valid_time`,`unlock_condition`,`overlay_image_path`,`emoji`,`prompt_message`,`assistant_id`,`pause_until`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Nullable properties, appName through emoji, are bound as SQL NULL when absent.
      // packageName, promptMessage and assistantId are always bound as text, and pauseUntil and
      // createdAt as 64-bit integers. Shifting any index here without changing the column list
      // writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: AppLockEntity) {
        statement.bindText(1, entity.packageName)
        val _tmpAppName: String? = entity.appName
        if (_tmpAppName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpAppName)
        }
        val _tmpValidTime: String? = entity.validTime
        if (_tmpValidTime == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpValidTime)
        }
        val _tmpUnlockCondition: String? = entity.unlockCondition
        if (_tmpUnlockCondition == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpUnlockCondition)
        }
        val _tmpOverlayImagePath: String? = entity.overlayImagePath
        if (_tmpOverlayImagePath == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpOverlayImagePath)
        }
        val _tmpEmoji: String? = entity.emoji
        if (_tmpEmoji == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpEmoji)
        }
        statement.bindText(7, entity.promptMessage)
        statement.bindText(8, entity.assistantId)
        statement.bindLong(9, entity.pauseUntil)
        statement.bindLong(10, entity.createdAt)
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction and returns the rowid SQLite assigns.
   * Under the REPLACE rule, a replaced lock comes back as a freshly inserted row, not as an update
   * of the old one.
   */
  public override suspend fun upsertLock(lock: AppLockEntity): Long = performSuspending(__db, false, true) { _connection ->
    insertAdapterOfAppLockEntity.insertAndReturnId(_connection, lock)
  }

  /**
   * Returns the matching lock, or null when no row has that package name; LIMIT 1 stops after the
   * first match.
   */
  public override suspend fun getByPackageName(packageName: String): AppLockEntity? {
    val _sql: String = "SELECT * FROM app_locks WHERE package_name = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        // Column positions are looked up by name rather than assumed from SELECT *, so a table
        // that lacks any of these columns throws here before any row is read.
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "app_name")
        val _columnIndexOfValidTime: Int = getColumnIndexOrThrow(_stmt, "valid_time")
        val _columnIndexOfUnlockCondition: Int = getColumnIndexOrThrow(_stmt, "unlock_condition")
        val _columnIndexOfOverlayImagePath: Int = getColumnIndexOrThrow(_stmt, "overlay_image_path")
        val _columnIndexOfEmoji: Int = getColumnIndexOrThrow(_stmt, "emoji")
        val _columnIndexOfPromptMessage: Int = getColumnIndexOrThrow(_stmt, "prompt_message")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfPauseUntil: Int = getColumnIndexOrThrow(_stmt, "pause_until")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: AppLockEntity?
        if (_stmt.step()) {
          val _tmpPackageName: String
          // package_name, prompt_message and assistant_id are read without a null check because
          // the entity declares them non-null. Each nullable column is tested with isNull first,
          // so a stored NULL becomes a Kotlin null.
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String?
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          }
          val _tmpValidTime: String?
          if (_stmt.isNull(_columnIndexOfValidTime)) {
            _tmpValidTime = null
          } else {
            _tmpValidTime = _stmt.getText(_columnIndexOfValidTime)
          }
          val _tmpUnlockCondition: String?
          if (_stmt.isNull(_columnIndexOfUnlockCondition)) {
            _tmpUnlockCondition = null
          } else {
            _tmpUnlockCondition = _stmt.getText(_columnIndexOfUnlockCondition)
          }
          val _tmpOverlayImagePath: String?
          if (_stmt.isNull(_columnIndexOfOverlayImagePath)) {
            _tmpOverlayImagePath = null
          } else {
            _tmpOverlayImagePath = _stmt.getText(_columnIndexOfOverlayImagePath)
          }
          val _tmpEmoji: String?
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji)
          }
          val _tmpPromptMessage: String
          _tmpPromptMessage = _stmt.getText(_columnIndexOfPromptMessage)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpPauseUntil: Long
          // pause_until and created_at are read as Long with no null check; the insert path always
          // binds both as integers.
          _tmpPauseUntil = _stmt.getLong(_columnIndexOfPauseUntil)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = AppLockEntity(packageName = _tmpPackageName,appName = _tmpAppName,validTime = _tmpValidTime,unlockCondition = _tmpUnlockCondition,overlayImagePath = _tmpOverlayImagePath,emoji = _tmpEmoji,promptMessage = _tmpPromptMessage,assistantId = _tmpAssistantId,pauseUntil = _tmpPauseUntil,createdAt = _tmpCreatedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the full lock list, newest created_at first, and emits again each time Room reports a
   * change to app_locks; the query runs outside a transaction (the false argument). An empty table
   * yields an empty list.
   */
  public override fun getAllLocks(): Flow<List<AppLockEntity>> {
    val _sql: String = "SELECT * FROM app_locks ORDER BY created_at DESC"
    // Room watches the tables in this array for invalidation, so a query that also read another
    // table would need that table listed here to refresh.
    return createFlow(__db, false, arrayOf("app_locks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "app_name")
        val _columnIndexOfValidTime: Int = getColumnIndexOrThrow(_stmt, "valid_time")
        val _columnIndexOfUnlockCondition: Int = getColumnIndexOrThrow(_stmt, "unlock_condition")
        val _columnIndexOfOverlayImagePath: Int = getColumnIndexOrThrow(_stmt, "overlay_image_path")
        val _columnIndexOfEmoji: Int = getColumnIndexOrThrow(_stmt, "emoji")
        val _columnIndexOfPromptMessage: Int = getColumnIndexOrThrow(_stmt, "prompt_message")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfPauseUntil: Int = getColumnIndexOrThrow(_stmt, "pause_until")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<AppLockEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AppLockEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String?
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          }
          val _tmpValidTime: String?
          if (_stmt.isNull(_columnIndexOfValidTime)) {
            _tmpValidTime = null
          } else {
            _tmpValidTime = _stmt.getText(_columnIndexOfValidTime)
          }
          val _tmpUnlockCondition: String?
          if (_stmt.isNull(_columnIndexOfUnlockCondition)) {
            _tmpUnlockCondition = null
          } else {
            _tmpUnlockCondition = _stmt.getText(_columnIndexOfUnlockCondition)
          }
          val _tmpOverlayImagePath: String?
          if (_stmt.isNull(_columnIndexOfOverlayImagePath)) {
            _tmpOverlayImagePath = null
          } else {
            _tmpOverlayImagePath = _stmt.getText(_columnIndexOfOverlayImagePath)
          }
          val _tmpEmoji: String?
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji)
          }
          val _tmpPromptMessage: String
          _tmpPromptMessage = _stmt.getText(_columnIndexOfPromptMessage)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpPauseUntil: Long
          _tmpPauseUntil = _stmt.getLong(_columnIndexOfPauseUntil)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = AppLockEntity(packageName = _tmpPackageName,appName = _tmpAppName,validTime = _tmpValidTime,unlockCondition = _tmpUnlockCondition,overlayImagePath = _tmpOverlayImagePath,emoji = _tmpEmoji,promptMessage = _tmpPromptMessage,assistantId = _tmpAssistantId,pauseUntil = _tmpPauseUntil,createdAt = _tmpCreatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same query and row mapping as getAllLocks, but runs once on a read-only connection
   * and returns a plain list, for callers that need a snapshot.
   */
  public override suspend fun getAllLocksOnce(): List<AppLockEntity> {
    val _sql: String = "SELECT * FROM app_locks ORDER BY created_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "app_name")
        val _columnIndexOfValidTime: Int = getColumnIndexOrThrow(_stmt, "valid_time")
        val _columnIndexOfUnlockCondition: Int = getColumnIndexOrThrow(_stmt, "unlock_condition")
        val _columnIndexOfOverlayImagePath: Int = getColumnIndexOrThrow(_stmt, "overlay_image_path")
        val _columnIndexOfEmoji: Int = getColumnIndexOrThrow(_stmt, "emoji")
        val _columnIndexOfPromptMessage: Int = getColumnIndexOrThrow(_stmt, "prompt_message")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfPauseUntil: Int = getColumnIndexOrThrow(_stmt, "pause_until")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<AppLockEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AppLockEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String?
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          }
          val _tmpValidTime: String?
          if (_stmt.isNull(_columnIndexOfValidTime)) {
            _tmpValidTime = null
          } else {
            _tmpValidTime = _stmt.getText(_columnIndexOfValidTime)
          }
          val _tmpUnlockCondition: String?
          if (_stmt.isNull(_columnIndexOfUnlockCondition)) {
            _tmpUnlockCondition = null
          } else {
            _tmpUnlockCondition = _stmt.getText(_columnIndexOfUnlockCondition)
          }
          val _tmpOverlayImagePath: String?
          if (_stmt.isNull(_columnIndexOfOverlayImagePath)) {
            _tmpOverlayImagePath = null
          } else {
            _tmpOverlayImagePath = _stmt.getText(_columnIndexOfOverlayImagePath)
          }
          val _tmpEmoji: String?
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji)
          }
          val _tmpPromptMessage: String
          _tmpPromptMessage = _stmt.getText(_columnIndexOfPromptMessage)
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpPauseUntil: Long
          _tmpPauseUntil = _stmt.getLong(_columnIndexOfPauseUntil)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = AppLockEntity(packageName = _tmpPackageName,appName = _tmpAppName,validTime = _tmpValidTime,unlockCondition = _tmpUnlockCondition,overlayImagePath = _tmpOverlayImagePath,emoji = _tmpEmoji,promptMessage = _tmpPromptMessage,assistantId = _tmpAssistantId,pauseUntil = _tmpPauseUntil,createdAt = _tmpCreatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the lock for the package inside a write transaction; a name with no row deletes
   * nothing and returns without error.
   */
  public override suspend fun deleteByPackageName(packageName: String) {
    val _sql: String = "DELETE FROM app_locks WHERE package_name = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        // A single step() executes the DELETE; no row count is read back, so callers cannot tell
        // whether anything was removed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only pause_until on the matching row and leaves every other column as it was; nothing
   * is affected when the package has no lock.
   */
  public override suspend fun updatePauseUntil(packageName: String, pauseUntil: Long) {
    val _sql: String = "UPDATE app_locks SET pause_until = ? WHERE package_name = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Index 1 is the SET value and index 2 the WHERE key, matching the placeholder order in
        // the SQL above.
        _stmt.bindLong(_argIndex, pauseUntil)
        _argIndex = 2
        _stmt.bindText(_argIndex, packageName)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Passing null for validTime stores SQL NULL and clears the column; other columns are untouched.
   */
  public override suspend fun updateValidTime(packageName: String, validTime: String?) {
    val _sql: String = "UPDATE app_locks SET valid_time = ? WHERE package_name = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (validTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, validTime)
        }
        _argIndex = 2
        _stmt.bindText(_argIndex, packageName)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to String or Long, so no Room type converter is
     * involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
