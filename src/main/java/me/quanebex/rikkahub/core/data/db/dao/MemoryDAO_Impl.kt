/*
 * Reads and writes MemoryEntity rows in SQLite through the RoomDatabase passed in, implementing
 * the MemoryDAO interface. Two adapters hold the insert and update SQL and bind an entity's nine
 * fields in column order. Each read prepares its own SELECT, binds its argument, steps through the
 * rows and rebuilds entities or projections from the columns. Suspending calls get a connection
 * from performSuspending, with writes inside a transaction and reads outside one, and the single
 * Flow query reruns whenever the memoryentity table changes. Every prepared statement is closed in
 * a finally block, so a read or write that throws still releases it.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.MemoryEmbeddingProjection
import me.quanebex.rikkahub.core.data.db.entity.MemoryEntity

@Suppress("UNCHECKED_CAST")
class MemoryDAO_Impl(
  private val __db: RoomDatabase,
) : MemoryDAO {
  /**
   * Holds the INSERT statement used by insertMemory. Its bind fills the nine placeholders in the
   * same order as the column list in createQuery.
   */
  private val __insertAdapterOfMemoryEntity: EntityInsertAdapter<MemoryEntity> = object :
      EntityInsertAdapter<MemoryEntity>() {
    // nullif(?, 0) turns an id of 0 into NULL, which leaves the key for the database to choose.
    // Any other id is inserted as given. OR ABORT makes a conflicting row fail the statement with
    // an exception instead of replacing the existing row.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `MemoryEntity` (`id`,`assistant_id`,`content`,`keywords`,`embedding`,`embedding_model_id`,`type`,`last_accessed_at`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    // Placeholder positions 1 to 9 must match the column list in createQuery, so reordering
    // columns there means renumbering here. The three nullable fields are bound as explicit NULLs,
    // because a value cannot be left unbound.
    protected override fun bind(statement: SQLiteStatement, entity: MemoryEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.content)
      val _tmpKeywords: String? = entity.keywords
      if (_tmpKeywords == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpKeywords)
      }
      val _tmpEmbedding: ByteArray? = entity.embedding
      if (_tmpEmbedding == null) {
        statement.bindNull(5)
      } else {
        statement.bindBlob(5, _tmpEmbedding)
      }
      val _tmpEmbeddingModelId: String? = entity.embeddingModelId
      if (_tmpEmbeddingModelId == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpEmbeddingModelId)
      }
      // The Int type is widened to a long for storage, and readers narrow it back with toInt.
      statement.bindLong(7, entity.type.toLong())
      statement.bindLong(8, entity.lastAccessedAt)
      statement.bindLong(9, entity.createdAt)
    }
  }

  /**
   * Holds the UPDATE statement used by updateMemory. The entity's own id selects the row to
   * overwrite.
   */
  private val __updateAdapterOfMemoryEntity: EntityDeleteOrUpdateAdapter<MemoryEntity> =
      object : EntityDeleteOrUpdateAdapter<MemoryEntity>() {
    // Every column is rewritten, including id. Since the same id fills both SET and WHERE, the row
    // keeps its key.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `MemoryEntity` SET `id` = ?,`assistant_id` = ?,`content` = ?,`keywords` = ?,`embedding` = ?,`embedding_model_id` = ?,`type` = ?,`last_accessed_at` = ?,`created_at` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: MemoryEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.content)
      val _tmpKeywords: String? = entity.keywords
      if (_tmpKeywords == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpKeywords)
      }
      val _tmpEmbedding: ByteArray? = entity.embedding
      if (_tmpEmbedding == null) {
        statement.bindNull(5)
      } else {
        statement.bindBlob(5, _tmpEmbedding)
      }
      val _tmpEmbeddingModelId: String? = entity.embeddingModelId
      if (_tmpEmbeddingModelId == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpEmbeddingModelId)
      }
      statement.bindLong(7, entity.type.toLong())
      statement.bindLong(8, entity.lastAccessedAt)
      statement.bindLong(9, entity.createdAt)
      // Placeholder 10 is the WHERE id. If no row has that id, the update changes nothing and
      // raises no error.
      statement.bindLong(10, entity.id.toLong())
    }
  }

  /**
   * Returns the row id of the new row. Arguments false and true mean a writable connection inside
   * a transaction, so an aborted insert leaves nothing behind.
   */
  public override suspend fun insertMemory(memory: MemoryEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemoryEntity.insertAndReturnId(_connection, memory)
  }

  /**
   * The handle call returns the number of rows it changed, but that count is dropped here. A
   * caller therefore cannot tell an update of a missing id from a successful one.
   */
  public override suspend fun updateMemory(memory: MemoryEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfMemoryEntity.handle(_connection, memory)
  }

  /**
   * Emits the full list of an assistant's memories and emits again after any write to
   * memoryentity. The list is empty when the assistant has no rows.
   */
  public override fun getMemoriesOfAssistantFlow(assistantId: String):
      Flow<List<MemoryEntity>> {
    val _sql: String = "SELECT * FROM memoryentity WHERE assistant_id = ?"
    // The false argument runs the query outside a transaction. The array names the table whose
    // changes make the block run again.
    return createFlow(__db, false, arrayOf("memoryentity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        // Column positions are found by name once, before the loop, so the order of columns in
        // SELECT * does not matter. A missing column throws here rather than giving wrong data
        // later.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt, "last_accessed_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<MemoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MemoryEntity
          val _tmpId: Int
          // The id is read as a 64-bit value and narrowed to Int to fit the entity's field.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          // assistant_id and content are read without a null check, because the entity declares
          // them non-null.
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          // Each nullable column is tested with isNull first, so a stored NULL becomes null on the
          // entity.
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpLastAccessedAt: Long
          _tmpLastAccessedAt = _stmt.getLong(_columnIndexOfLastAccessedAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              MemoryEntity(_tmpId,_tmpAssistantId,_tmpContent,_tmpKeywords,_tmpEmbedding,_tmpEmbeddingModelId,_tmpType,_tmpLastAccessedAt,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query as getMemoriesOfAssistantFlow, but once, and returns a snapshot. The
   * result is an empty list when nothing matches.
   */
  public override suspend fun getMemoriesOfAssistant(assistantId: String): List<MemoryEntity> {
    val _sql: String = "SELECT * FROM memoryentity WHERE assistant_id = ?"
    // The arguments true and false ask for a read-only connection with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt, "last_accessed_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<MemoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MemoryEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpLastAccessedAt: Long
          _tmpLastAccessedAt = _stmt.getLong(_columnIndexOfLastAccessedAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              MemoryEntity(_tmpId,_tmpAssistantId,_tmpContent,_tmpKeywords,_tmpEmbedding,_tmpEmbeddingModelId,_tmpType,_tmpLastAccessedAt,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one memory by key and returns null when no row has that id.
   */
  public override suspend fun getMemoryById(id: Int): MemoryEntity? {
    val _sql: String = "SELECT * FROM memoryentity WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt, "last_accessed_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MemoryEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpLastAccessedAt: Long
          _tmpLastAccessedAt = _stmt.getLong(_columnIndexOfLastAccessedAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result =
              MemoryEntity(_tmpId,_tmpAssistantId,_tmpContent,_tmpKeywords,_tmpEmbedding,_tmpEmbeddingModelId,_tmpType,_tmpLastAccessedAt,_tmpCreatedAt)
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
   * Fetches a lighter row per memory. It leaves out content, assistant_id and last_accessed_at,
   * and keeps the embedding, model id, keywords, type and creation time.
   */
  public override suspend fun getMemoryProjections(assistantId: String):
      List<MemoryEmbeddingProjection> {
    val _sql: String =
        "SELECT id, embedding, embedding_model_id, keywords, type, created_at FROM memoryentity WHERE assistant_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        val _result: MutableList<MemoryEmbeddingProjection> = mutableListOf()
        while (_stmt.step()) {
          val _item: MemoryEmbeddingProjection
          val _tmpId: Int
          // Columns are read by position, 0 to 5, in the order the SELECT lists them. Changing
          // that column list requires changing these indices to match.
          _tmpId = _stmt.getLong(0).toInt()
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(1)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(1)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(2)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(2)
          }
          val _tmpKeywords: String?
          if (_stmt.isNull(3)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(3)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(4).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(5)
          _item =
              MemoryEmbeddingProjection(_tmpId,_tmpEmbedding,_tmpEmbeddingModelId,_tmpKeywords,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every memory whose id is in ids. The rows come back in the order SQLite produces them,
   * not in the order of ids. A duplicate id still yields its row only once, since IN tests each
   * row a single time.
   */
  public override suspend fun getMemoriesByIds(ids: List<Int>): List<MemoryEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM memoryentity WHERE id IN (")
    val _inputSize: Int = ids.size
    // The SQL is built before a connection is taken, because the number of placeholders depends on
    // ids.size. For example, ids [3, 7] gives "IN (?,?)", with 3 bound at position 1 and 7 at
    // position 2.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The index starts at 1 and moves forward once per id, which keeps each bind on its own
        // placeholder.
        for (_item: Int in ids) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt, "last_accessed_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<MemoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: MemoryEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAssistantId: String
          _tmpAssistantId = _stmt.getText(_columnIndexOfAssistantId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpKeywords: String?
          if (_stmt.isNull(_columnIndexOfKeywords)) {
            _tmpKeywords = null
          } else {
            _tmpKeywords = _stmt.getText(_columnIndexOfKeywords)
          }
          val _tmpEmbedding: ByteArray?
          if (_stmt.isNull(_columnIndexOfEmbedding)) {
            _tmpEmbedding = null
          } else {
            _tmpEmbedding = _stmt.getBlob(_columnIndexOfEmbedding)
          }
          val _tmpEmbeddingModelId: String?
          if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) {
            _tmpEmbeddingModelId = null
          } else {
            _tmpEmbeddingModelId = _stmt.getText(_columnIndexOfEmbeddingModelId)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpLastAccessedAt: Long
          _tmpLastAccessedAt = _stmt.getLong(_columnIndexOfLastAccessedAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item_1 =
              MemoryEntity(_tmpId,_tmpAssistantId,_tmpContent,_tmpKeywords,_tmpEmbedding,_tmpEmbeddingModelId,_tmpType,_tmpLastAccessedAt,_tmpCreatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with this id inside a transaction. A missing id deletes nothing and raises no
   * error.
   */
  public override suspend fun deleteMemory(id: Int): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM memoryentity WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id.toLong())
      // One step executes the DELETE. The number of deleted rows is not returned to the caller.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes all memories belonging to one assistant in a single statement within a transaction.
   * Observers of getMemoriesOfAssistantFlow then get a new emission.
   */
  public override suspend fun deleteMemoriesOfAssistant(assistantId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM memoryentity WHERE assistant_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, assistantId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * getRequiredConverters returns an empty list, since every column here maps straight to a long,
   * text or blob with no type converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
