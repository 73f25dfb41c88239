/*
 * Maps embedding_cache rows to EmbeddingCacheEntity and back with hand-bound SQLite statements.
 * getEmbedding runs read-only without a transaction, while insertEmbedding and deleteEmbeddingsOf
 * run in a write transaction through performSuspending. One insert adapter is built per DAO
 * instance and holds the INSERT OR REPLACE and the order in which the entity's six fields fill its
 * markers. insertEmbedding hands each call to that adapter.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.quanebex.rikkahub.core.data.db.entity.EmbeddingCacheEntity

/**
 * Implements EmbeddingCacheDAO on the embedding_cache table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class EmbeddingCacheDAO_Impl(
  private val __db: RoomDatabase,
) : EmbeddingCacheDAO {
  private val __insertAdapterOfEmbeddingCacheEntityReplace: EntityInsertAdapter<EmbeddingCacheEntity> = object : EntityInsertAdapter<EmbeddingCacheEntity>() {
    // OR REPLACE deletes any existing row that clashes on a unique constraint, such as the same
    // nonzero id, before inserting. An id of 0 becomes NULL, so SQLite picks a new one.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `embedding_cache` (`id`,`memory_id`,`memory_type`,`model_id`,`embedding`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: EmbeddingCacheEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindLong(2, entity.memoryId.toLong())
      statement.bindLong(3, entity.memoryType.toLong())
      statement.bindText(4, entity.modelId)
      // The embedding is stored as a raw blob, so its byte layout is whatever the caller produced,
      // and getEmbedding returns the same bytes.
      statement.bindBlob(5, entity.embedding)
      statement.bindLong(6, entity.createdAt)
    }
  }

  public override suspend fun getEmbedding(memoryId: Int, memoryType: Int, modelId: String): EmbeddingCacheEntity? {
    val _sql: String = "SELECT * FROM embedding_cache WHERE memory_id = ? AND memory_type = ? AND model_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memoryId.toLong())
        _argIndex++
        _stmt.bindLong(_argIndex, memoryType.toLong())
        _argIndex++
        _stmt.bindText(_argIndex, modelId)
        // Column indexes are looked up by name once before stepping. getColumnIndexOrThrow throws
        // if the result lacks one of these columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMemoryId: Int = getColumnIndexOrThrow(_stmt, "memory_id")
        val _columnIndexOfMemoryType: Int = getColumnIndexOrThrow(_stmt, "memory_type")
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "model_id")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: EmbeddingCacheEntity?
        if (_stmt.step()) {
          _result = EmbeddingCacheEntity(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            memoryId = _stmt.getLong(_columnIndexOfMemoryId).toInt(),
            memoryType = _stmt.getLong(_columnIndexOfMemoryType).toInt(),
            modelId = _stmt.getText(_columnIndexOfModelId),
            embedding = _stmt.getBlob(_columnIndexOfEmbedding),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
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
   * Runs the adapter's statement in a write transaction. The assigned id is not returned.
   */
  public override suspend fun insertEmbedding(cache: EmbeddingCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEmbeddingCacheEntityReplace.insert(_connection, cache)
  }

  public override suspend fun deleteEmbeddingsOf(memoryId: Int, memoryType: Int): Unit {
    val _sql: String = "DELETE FROM embedding_cache WHERE memory_id = ? AND memory_type = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memoryId.toLong())
        _argIndex++
        _stmt.bindLong(_argIndex, memoryType.toLong())
        // Deleting when no rows match is not an error; step simply changes nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
  public companion object {
    /**
     * Empty, since every column binds as a plain integer, text or blob and needs no type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
