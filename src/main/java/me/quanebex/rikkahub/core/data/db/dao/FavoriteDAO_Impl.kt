/*
 * Reads and writes the favorites table: single inserts, deletes by entity or by id, lookup by id,
 * and a paged listing with the newest first. Writes go through performSuspending in a write
 * transaction, and reads run read-only outside one. The insert and delete adapters are built once
 * per DAO and hold the SQL and the binding order. For the paged listing, Room's
 * LimitOffsetPagingSource gets the base select and adds LIMIT and OFFSET itself, and this class
 * supplies only the row mapping.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.quanebex.rikkahub.core.data.db.entity.FavoriteEntity

/**
 * Implements FavoriteDAO on the favorites table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FavoriteDAO_Impl(
  private val __db: RoomDatabase,
) : FavoriteDAO {
  private val __insertAdapterOfFavoriteEntity: EntityInsertAdapter<FavoriteEntity> = object : EntityInsertAdapter<FavoriteEntity>() {
    // OR ABORT makes an insert that clashes with an existing row, such as one with the same
    // nonzero id, throw instead of overwriting it. An id of 0 becomes NULL, so SQLite assigns the
    // next rowid.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `favorites` (`id`,`type`,`content`,`sender_name`,`agent_name`,`user_nickname`,`message_time`,`create_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: FavoriteEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.type.toLong())
      statement.bindText(3, entity.content)
      statement.bindText(4, entity.senderName)
      statement.bindText(5, entity.agentName)
      statement.bindText(6, entity.userNickname)
      statement.bindLong(7, entity.messageTime)
      statement.bindLong(8, entity.createAt)
    }
  }

  private val __deleteAdapterOfFavoriteEntity: EntityDeleteOrUpdateAdapter<FavoriteEntity> = object : EntityDeleteOrUpdateAdapter<FavoriteEntity>() {
    // Only the primary key decides which row is deleted, so the other fields of the passed entity
    // are ignored. An entity whose id matches no row deletes nothing.
    protected override fun createQuery(): String =
        "DELETE FROM `favorites` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FavoriteEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Returns the rowid of the new row, which is the id SQLite chose when the entity carried 0.
   */
  public override suspend fun insert(favorite: FavoriteEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteEntity.insertAndReturnId(_connection, favorite)
  }

  /**
   * Matches only by id, so it has the same effect as deleteById(favorite.id).
   */
  public override suspend fun delete(favorite: FavoriteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfFavoriteEntity.handle(_connection, favorite)
  }

  public override suspend fun deleteById(id: Long): Unit {
    val _sql: String = "DELETE FROM favorites WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): FavoriteEntity? {
    val _sql: String = "SELECT * FROM favorites WHERE id = ?"
    // Runs read-only outside a transaction. id is the key the delete adapter matches on, so at
    // most the first row is mapped, and no match gives null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "sender_name")
        val _columnIndexOfAgentName: Int = getColumnIndexOrThrow(_stmt, "agent_name")
        val _columnIndexOfUserNickname: Int = getColumnIndexOrThrow(_stmt, "user_nickname")
        val _columnIndexOfMessageTime: Int = getColumnIndexOrThrow(_stmt, "message_time")
        val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
        val _result: FavoriteEntity?
        if (_stmt.step()) {
          _result = FavoriteEntity(
            id = _stmt.getLong(_columnIndexOfId),
            type = _stmt.getLong(_columnIndexOfType).toInt(),
            content = _stmt.getText(_columnIndexOfContent),
            senderName = _stmt.getText(_columnIndexOfSenderName),
            agentName = _stmt.getText(_columnIndexOfAgentName),
            userNickname = _stmt.getText(_columnIndexOfUserNickname),
            messageTime = _stmt.getLong(_columnIndexOfMessageTime),
            createAt = _stmt.getLong(_columnIndexOfCreateAt),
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
   * Favorites come newest first by create_at. The paging source runs this select with LIMIT and
   * OFFSET for each page and invalidates itself when favorites changes, so an insert or delete
   * makes the pager reload.
   */
  public override fun getAllPaged(): PagingSource<Int, FavoriteEntity> {
    val _sql: String = "SELECT * FROM favorites ORDER BY create_at DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql)
    return object : LimitOffsetPagingSource<FavoriteEntity>(_rawQuery, __db, "favorites") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<FavoriteEntity> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // The paging source's query carries its own limit and offset values, so they must be bound
        // through its binding function before any step.
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          // Indexes are resolved once per page load. A page past the end steps no rows and returns
          // an empty list.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
          val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
          val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "sender_name")
          val _columnIndexOfAgentName: Int = getColumnIndexOrThrow(_stmt, "agent_name")
          val _columnIndexOfUserNickname: Int = getColumnIndexOrThrow(_stmt, "user_nickname")
          val _columnIndexOfMessageTime: Int = getColumnIndexOrThrow(_stmt, "message_time")
          val _columnIndexOfCreateAt: Int = getColumnIndexOrThrow(_stmt, "create_at")
          val _result: MutableList<FavoriteEntity> = mutableListOf()
          while (_stmt.step()) {
            val _item: FavoriteEntity = FavoriteEntity(
              id = _stmt.getLong(_columnIndexOfId),
              type = _stmt.getLong(_columnIndexOfType).toInt(),
              content = _stmt.getText(_columnIndexOfContent),
              senderName = _stmt.getText(_columnIndexOfSenderName),
              agentName = _stmt.getText(_columnIndexOfAgentName),
              userNickname = _stmt.getText(_columnIndexOfUserNickname),
              messageTime = _stmt.getLong(_columnIndexOfMessageTime),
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
  public companion object {
    /**
     * Empty, since every field binds as a plain integer or text and needs no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
