/*
 * Stores and reads radio channel rows in the radio_channels table through Room's connection API,
 * turning each row into a RadioChannelEntity and back. Writes go through the insert adapter field,
 * whose eleven bound values must stay in the same order as its SQL column list. Reads prepare a
 * statement, look up column indexes by name, step through the rows and close the statement in a
 * finally block. The two observe methods return Flows that rerun their query whenever the
 * radio_channels table is reported changed, while getAll, getById and countAll run once per call.
 * Every call takes its connection from the RoomDatabase passed to the constructor.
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
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity

/**
 * Implements RadioChannelDao on the radio_channels table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RadioChannelDao_Impl(
  private val __db: RoomDatabase,
) : RadioChannelDao {
  /**
   * Insert adapter used only by upsert. When the new row conflicts with an existing key or unique
   * value, SQLite deletes the old row and inserts this one, so every column, created_at included,
   * takes the entity's values.
   */
  private val __insertAdapterOfRadioChannelEntityReplace: EntityInsertAdapter<RadioChannelEntity> = object : EntityInsertAdapter<RadioChannelEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `radio_channels` (`id`,`name`,`description`,`cover`,`icon`,`system_prompt`,`creator_id`,`sort_order`,`status`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    // Binds entity fields to placeholders 1 to 11 in the order of the column list above, so adding
    // a column means changing the SQL and these indexes together. The nullable cover and icon are
    // bound as SQL NULL when absent, so they read back as null.
    protected override fun bind(statement: SQLiteStatement, entity: RadioChannelEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.description)
      if (entity.cover == null) statement.bindNull(4) else statement.bindText(4, entity.cover)
      if (entity.icon == null) statement.bindNull(5) else statement.bindText(5, entity.icon)
      statement.bindText(6, entity.systemPrompt)
      statement.bindText(7, entity.creatorId)
      // sortOrder is an Int widened to Long for binding; the read side narrows it back with toInt.
      statement.bindLong(8, entity.sortOrder.toLong())
      statement.bindText(9, entity.status)
      statement.bindLong(10, entity.createdAt)
      statement.bindLong(11, entity.updatedAt)
    }
  }

  /**
   * Returns a Flow that runs the query once on collection and again each time radio_channels is
   * invalidated, emitting the full list in created_at order. An empty table emits an empty list.
   */
  public override fun observeAll(): Flow<List<RadioChannelEntity>> {
    val _sql: String = "SELECT * FROM radio_channels ORDER BY created_at ASC"
    // The false means the query does not run in a transaction. The array names the table whose
    // changes retrigger the query.
    return createFlow(__db, false, arrayOf("radio_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name rather than position, so a missing column throws here
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfSystemPrompt: Int = getColumnIndexOrThrow(_stmt, "system_prompt")
        val _columnIndexOfCreatorId: Int = getColumnIndexOrThrow(_stmt, "creator_id")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<RadioChannelEntity> = mutableListOf()
        // Each step moves to the next row and returns false after the last one.
        while (_stmt.step()) {
          // cover and icon are checked with isNull first, so a NULL column maps to null instead of
          // text. sort_order is read as Long and narrowed with toInt, which keeps only the low 32
          // bits, so a stored value outside the Int range would wrap.
          val _item: RadioChannelEntity = RadioChannelEntity(
            id = _stmt.getText(_columnIndexOfId),
            name = _stmt.getText(_columnIndexOfName),
            description = _stmt.getText(_columnIndexOfDescription),
            cover = if (_stmt.isNull(_columnIndexOfCover)) null else _stmt.getText(_columnIndexOfCover),
            icon = if (_stmt.isNull(_columnIndexOfIcon)) null else _stmt.getText(_columnIndexOfIcon),
            systemPrompt = _stmt.getText(_columnIndexOfSystemPrompt),
            creatorId = _stmt.getText(_columnIndexOfCreatorId),
            sortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt(),
            status = _stmt.getText(_columnIndexOfStatus),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
          )
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row mapping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of observeAll with the same SQL and mapping. Rows with equal created_at
   * come back in an order the SQL does not fix.
   */
  public override suspend fun getAll(): List<RadioChannelEntity> {
    val _sql: String = "SELECT * FROM radio_channels ORDER BY created_at ASC"
    // The true marks the work read-only and the false skips the transaction, as for every read
    // method here.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfSystemPrompt: Int = getColumnIndexOrThrow(_stmt, "system_prompt")
        val _columnIndexOfCreatorId: Int = getColumnIndexOrThrow(_stmt, "creator_id")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<RadioChannelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RadioChannelEntity = RadioChannelEntity(
            id = _stmt.getText(_columnIndexOfId),
            name = _stmt.getText(_columnIndexOfName),
            description = _stmt.getText(_columnIndexOfDescription),
            cover = if (_stmt.isNull(_columnIndexOfCover)) null else _stmt.getText(_columnIndexOfCover),
            icon = if (_stmt.isNull(_columnIndexOfIcon)) null else _stmt.getText(_columnIndexOfIcon),
            systemPrompt = _stmt.getText(_columnIndexOfSystemPrompt),
            creatorId = _stmt.getText(_columnIndexOfCreatorId),
            sortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt(),
            status = _stmt.getText(_columnIndexOfStatus),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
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
   * Returns the single row whose id matches, or null when none does.
   */
  public override suspend fun getById(id: String): RadioChannelEntity? {
    val _sql: String = "SELECT * FROM radio_channels WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholder indexes start at 1, so the id fills the only ? in the WHERE clause.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfSystemPrompt: Int = getColumnIndexOrThrow(_stmt, "system_prompt")
        val _columnIndexOfCreatorId: Int = getColumnIndexOrThrow(_stmt, "creator_id")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Only the first step is taken. It returns false when no row matches, which yields null.
        val _result: RadioChannelEntity?
        if (_stmt.step()) {
          _result = RadioChannelEntity(
            id = _stmt.getText(_columnIndexOfId),
            name = _stmt.getText(_columnIndexOfName),
            description = _stmt.getText(_columnIndexOfDescription),
            cover = if (_stmt.isNull(_columnIndexOfCover)) null else _stmt.getText(_columnIndexOfCover),
            icon = if (_stmt.isNull(_columnIndexOfIcon)) null else _stmt.getText(_columnIndexOfIcon),
            systemPrompt = _stmt.getText(_columnIndexOfSystemPrompt),
            creatorId = _stmt.getText(_columnIndexOfCreatorId),
            sortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt(),
            status = _stmt.getText(_columnIndexOfStatus),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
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
   * Flow form of getById. It emits the row or null on collection and again after any change to
   * radio_channels. A later delete of the row therefore shows up as a null emission, and changes
   * to other rows of the table also cause a re-query.
   */
  public override fun observeById(id: String): Flow<RadioChannelEntity?> {
    val _sql: String = "SELECT * FROM radio_channels WHERE id = ?"
    return createFlow(__db, false, arrayOf("radio_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfSystemPrompt: Int = getColumnIndexOrThrow(_stmt, "system_prompt")
        val _columnIndexOfCreatorId: Int = getColumnIndexOrThrow(_stmt, "creator_id")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: RadioChannelEntity?
        if (_stmt.step()) {
          _result = RadioChannelEntity(
            id = _stmt.getText(_columnIndexOfId),
            name = _stmt.getText(_columnIndexOfName),
            description = _stmt.getText(_columnIndexOfDescription),
            cover = if (_stmt.isNull(_columnIndexOfCover)) null else _stmt.getText(_columnIndexOfCover),
            icon = if (_stmt.isNull(_columnIndexOfIcon)) null else _stmt.getText(_columnIndexOfIcon),
            systemPrompt = _stmt.getText(_columnIndexOfSystemPrompt),
            creatorId = _stmt.getText(_columnIndexOfCreatorId),
            sortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt(),
            status = _stmt.getText(_columnIndexOfStatus),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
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
   * Writes the channel in a write transaction (read-only false, in-transaction true). Callers that
   * want to keep a channel's position in observeAll must pass its original createdAt, because the
   * replace overwrites it.
   */
  public override suspend fun upsert(channel: RadioChannelEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRadioChannelEntityReplace.insert(_connection, channel)
  }

  /**
   * Deletes the row with this id. An id with no row deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: String): Unit {
    val _sql: String = "DELETE FROM radio_channels WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A DELETE produces no rows, so step's result is ignored; the single call only executes
        // the statement.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of channel rows. COUNT(*) yields exactly one row, so the 0 fallback only
   * covers a step that returns false.
   */
  public override suspend fun countAll(): Int {
    val _sql: String = "SELECT COUNT(*) FROM radio_channels"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }
  public companion object {
    /**
     * No type converters are needed because every column maps straight to text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
