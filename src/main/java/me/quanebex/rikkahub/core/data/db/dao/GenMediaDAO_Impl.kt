package me.quanebex.rikkahub.core.data.db.dao

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.annotation.processing.Generated
import kotlin.reflect.KClass
import me.quanebex.rikkahub.core.data.db.entity.GenMediaEntity

@Generated
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class GenMediaDAO_Impl(
  __db: RoomDatabase,
) : GenMediaDAO {
  private val __db: RoomDatabase

  private val __insertAdapterOfGenMediaEntity: EntityInsertAdapter<GenMediaEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGenMediaEntity = GenMediaEntityInsertAdapter()
  }

  public override suspend fun insert(media: GenMediaEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfGenMediaEntity.insertAndReturnId(_connection, media)
    _result
  }

  public override fun getAll(): PagingSource<Int, GenMediaEntity> {
    val _sql: String = "SELECT * FROM genmediaentity ORDER BY create_at DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql)
    return object : LimitOffsetPagingSource<GenMediaEntity>(_rawQuery, __db, "genmediaentity") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<GenMediaEntity> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
          val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "model_id")
          val _columnIndexOfPrompt: Int = getColumnIndexOrThrow(_stmt, "prompt")
          val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
          val _result: MutableList<GenMediaEntity> = mutableListOf()
          while (_stmt.step()) {
            val _item: GenMediaEntity = GenMediaEntity(
              id = _stmt.getLong(_columnIndexOfId).toInt(),
              path = _stmt.getText(_columnIndexOfPath),
              modelId = _stmt.getText(_columnIndexOfModelId),
              prompt = _stmt.getText(_columnIndexOfPrompt),
              createAt = _stmt.getLong(_columnIndexOfCreateAt),
            )
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  public override suspend fun getAllMedia(): List<GenMediaEntity> {
    val _sql: String = "SELECT * FROM genmediaentity ORDER BY create_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "model_id")
        val _columnIndexOfPrompt: Int = getColumnIndexOrThrow(_stmt, "prompt")
        val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
        val _result: MutableList<GenMediaEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GenMediaEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpModelId: String
          _tmpModelId = _stmt.getText(_columnIndexOfModelId)
          val _tmpPrompt: String
          _tmpPrompt = _stmt.getText(_columnIndexOfPrompt)
          val _tmpCreateAt: Long
          _tmpCreateAt = _stmt.getLong(_columnIndexOfCreateAt)
          _item = GenMediaEntity(
            id = _tmpId,
            path = _tmpPath,
            modelId = _tmpModelId,
            prompt = _tmpPrompt,
            createAt = _tmpCreateAt,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM genmediaentity WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
    Unit
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
