/*
 * Runs the diary DAO against a RoomDatabase using prepared SQLite statements. Writes go through
 * two adapters that bind every column of an entity in one fixed order, storing images as JSON text
 * via jsonInstant and the favorite flag as 0 or 1. Reads map each row back the same way. One-shot
 * calls run inside performSuspending. The list queries are Flows from createFlow that run their
 * block again whenever the AgentDiaryEntity table changes. Queries with an id list build their SQL
 * on every call with one placeholder per id, and their binding loops must fill those placeholders
 * in the same order.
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
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity
import me.quanebex.rikkahub.core.data.db.entity.DiaryImage

/**
 * Implements AgentDiaryDAO on the AgentDiaryEntity table; images are stored as one JSON text.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AgentDiaryDAO_Impl(
  private val __db: RoomDatabase,
) : AgentDiaryDAO {
  /**
   * Created once per DAO and reused for every insertDiary call. INSERT OR REPLACE makes a
   * duplicate id replace the stored row instead of failing.
   */
  private val __insertAdapterOfAgentDiaryEntityReplace: EntityInsertAdapter<AgentDiaryEntity> = object : EntityInsertAdapter<AgentDiaryEntity>() {
    // The column order here fixes bind indexes 1 to 9 below. Adding or moving a column means
    // changing the SQL, both bind methods and every row mapper together.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `AgentDiaryEntity` (`id`,`assistant_id`,`content`,`images`,`date`,`created_at`,`last_message_at`,`is_favorite`,`generation_status`) VALUES (?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AgentDiaryEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.content)
      // The image list is stored as JSON array text, so an empty list becomes "[]". Every reader
      // decodes this column with the same jsonInstant.
      statement.bindText(4, jsonInstant.encodeToString(entity.images))
      statement.bindText(5, entity.date)
      statement.bindLong(6, entity.createdAt)
      // lastMessageAt is the only nullable column; a null is bound explicitly because bindLong
      // needs a value.
      if (entity.lastMessageAt == null) statement.bindNull(7) else statement.bindLong(7, entity.lastMessageAt)
      // true becomes 1 and false becomes 0, matching the is_favorite = 1 filter of the favorites
      // query.
      statement.bindLong(8, if (entity.isFavorite) 1L else 0L)
      statement.bindText(9, entity.generationStatus)
    }
  }

  /**
   * OR ABORT stops this statement on a constraint conflict. The WHERE clause finds the row by the
   * entity's own id.
   */
  private val __updateAdapterOfAgentDiaryEntity: EntityDeleteOrUpdateAdapter<AgentDiaryEntity> = object : EntityDeleteOrUpdateAdapter<AgentDiaryEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `AgentDiaryEntity` SET `id` = ?,`assistant_id` = ?,`content` = ?,`images` = ?,`date` = ?,`created_at` = ?,`last_message_at` = ?,`is_favorite` = ?,`generation_status` = ? WHERE `id` = ?"

    // Binds the same nine values in the same order as the insert adapter, plus the id again for
    // the WHERE clause.
    protected override fun bind(statement: SQLiteStatement, entity: AgentDiaryEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.content)
      statement.bindText(4, jsonInstant.encodeToString(entity.images))
      statement.bindText(5, entity.date)
      statement.bindLong(6, entity.createdAt)
      if (entity.lastMessageAt == null) statement.bindNull(7) else statement.bindLong(7, entity.lastMessageAt)
      statement.bindLong(8, if (entity.isFavorite) 1L else 0L)
      statement.bindText(9, entity.generationStatus)
      // Index 10 receives the same id as index 1. The row is therefore found and rewritten under
      // its existing key, so an update can never move a diary to another id.
      statement.bindText(10, entity.id)
    }
  }

  /**
   * The second and third arguments mean not read-only and in a transaction, so the write runs on a
   * writer connection and is committed as a whole.
   */
  public override suspend fun insertDiary(diary: AgentDiaryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAgentDiaryEntityReplace.insert(_connection, diary)
  }

  /**
   * handle counts the rows it changed, but the count is discarded, so updating a diary that was
   * never stored finishes silently.
   */
  public override suspend fun updateDiary(diary: AgentDiaryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAgentDiaryEntity.handle(_connection, diary)
  }

  /**
   * Binds the id, steps once and maps at most one row, since id is the key the statements above
   * write by.
   */
  public override suspend fun getDiaryById(id: String): AgentDiaryEntity? {
    val _sql: String = "SELECT * FROM AgentDiaryEntity WHERE id = ?"
    // Read-only and outside a transaction, so it can run on a reader connection.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Columns are looked up by name, so the column order of SELECT * does not matter. A
        // missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "last_message_at")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "is_favorite")
        val _columnIndexOfGenerationStatus: Int = getColumnIndexOrThrow(_stmt, "generation_status")
        val _result: AgentDiaryEntity?
        if (_stmt.step()) {
          // Each field is read back with the type it was bound with. Images are decoded from JSON
          // here, so a row whose images text is not a valid DiaryImage list makes the call throw.
          _result = AgentDiaryEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            content = _stmt.getText(_columnIndexOfContent),
            images = jsonInstant.decodeFromString<List<DiaryImage>>(_stmt.getText(_columnIndexOfImages)),
            date = _stmt.getText(_columnIndexOfDate),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            lastMessageAt = if (_stmt.isNull(_columnIndexOfLastMessageAt)) null else _stmt.getLong(_columnIndexOfLastMessageAt),
            isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0,
            generationStatus = _stmt.getText(_columnIndexOfGenerationStatus),
          )
        } else {
          _result = null
        }
        _result
      } finally {
        // The finally block closes the statement even when the binding, the stepping or the JSON
        // decoding throws.
        _stmt.close()
      }
    }
  }

  /**
   * The SQL depends on the number of ids, so it is built on each call and not kept as a constant.
   */
  public override fun getDiariesByAssistants(assistantIds: List<String>): Flow<List<AgentDiaryEntity>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM AgentDiaryEntity WHERE assistant_id IN (")
    // Writes one ? per id separated by commas, so 3 ids give "IN (?,?,?)" and an empty list gives
    // "IN ()", which matches nothing.
    appendPlaceholders(_stringBuilder, assistantIds.size)
    _stringBuilder.append(") ORDER BY date DESC, created_at DESC")
    val _sql: String = _stringBuilder.toString()
    // The block reopens the statement and reruns the query each time AgentDiaryEntity is
    // invalidated. The false argument runs it outside a transaction.
    return createFlow(__db, false, arrayOf("AgentDiaryEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameters are 1-based and the ids are bound in list order, one per placeholder written
        // above.
        for (_item: String in assistantIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "last_message_at")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "is_favorite")
        val _columnIndexOfGenerationStatus: Int = getColumnIndexOrThrow(_stmt, "generation_status")
        val _result: MutableList<AgentDiaryEntity> = mutableListOf()
        // Rows are collected in the SQL order: newest date first, and the latest created_at first
        // within a date.
        while (_stmt.step()) {
          val _item: AgentDiaryEntity = AgentDiaryEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            content = _stmt.getText(_columnIndexOfContent),
            images = jsonInstant.decodeFromString<List<DiaryImage>>(_stmt.getText(_columnIndexOfImages)),
            date = _stmt.getText(_columnIndexOfDate),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            lastMessageAt = if (_stmt.isNull(_columnIndexOfLastMessageAt)) null else _stmt.getLong(_columnIndexOfLastMessageAt),
            isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0,
            generationStatus = _stmt.getText(_columnIndexOfGenerationStatus),
          )
          _result.add(_item)
        }
        // A fresh list is built for every emission, so collectors never see an earlier result
        // change under them.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getDiariesByDateAndAssistants(date: String, assistantIds: List<String>): Flow<List<AgentDiaryEntity>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM AgentDiaryEntity WHERE date = ? AND assistant_id IN (")
    appendPlaceholders(_stringBuilder, assistantIds.size)
    _stringBuilder.append(") ORDER BY created_at DESC")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("AgentDiaryEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The date takes parameter 1, so the ids start at 2; a date with two ids binds parameters
        // 1, 2 and 3.
        _stmt.bindText(_argIndex, date)
        _argIndex++
        for (_item: String in assistantIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "last_message_at")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "is_favorite")
        val _columnIndexOfGenerationStatus: Int = getColumnIndexOrThrow(_stmt, "generation_status")
        val _result: MutableList<AgentDiaryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AgentDiaryEntity = AgentDiaryEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            content = _stmt.getText(_columnIndexOfContent),
            images = jsonInstant.decodeFromString<List<DiaryImage>>(_stmt.getText(_columnIndexOfImages)),
            date = _stmt.getText(_columnIndexOfDate),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            lastMessageAt = if (_stmt.isNull(_columnIndexOfLastMessageAt)) null else _stmt.getLong(_columnIndexOfLastMessageAt),
            isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0,
            generationStatus = _stmt.getText(_columnIndexOfGenerationStatus),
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
   * The same as getDiariesByAssistants, with the is_favorite = 1 filter fixed in the SQL text.
   */
  public override fun getFavoriteDiariesByAssistants(assistantIds: List<String>): Flow<List<AgentDiaryEntity>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM AgentDiaryEntity WHERE is_favorite = 1 AND assistant_id IN (")
    appendPlaceholders(_stringBuilder, assistantIds.size)
    _stringBuilder.append(") ORDER BY date DESC, created_at DESC")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("AgentDiaryEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in assistantIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "last_message_at")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "is_favorite")
        val _columnIndexOfGenerationStatus: Int = getColumnIndexOrThrow(_stmt, "generation_status")
        val _result: MutableList<AgentDiaryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AgentDiaryEntity = AgentDiaryEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            content = _stmt.getText(_columnIndexOfContent),
            images = jsonInstant.decodeFromString<List<DiaryImage>>(_stmt.getText(_columnIndexOfImages)),
            date = _stmt.getText(_columnIndexOfDate),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            lastMessageAt = if (_stmt.isNull(_columnIndexOfLastMessageAt)) null else _stmt.getLong(_columnIndexOfLastMessageAt),
            isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0,
            generationStatus = _stmt.getText(_columnIndexOfGenerationStatus),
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
   * Maps plain strings instead of entities, so no column index lookup or JSON decoding happens
   * here.
   */
  public override fun getDatesWithDiaries(assistantIds: List<String>): Flow<List<String>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT DISTINCT date FROM AgentDiaryEntity WHERE assistant_id IN (")
    appendPlaceholders(_stringBuilder, assistantIds.size)
    _stringBuilder.append(") ORDER BY date DESC")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("AgentDiaryEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in assistantIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          // The query selects only the date column, so index 0 is always that column.
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun searchDiaries(query: String): Flow<List<AgentDiaryEntity>> {
    // The % signs are joined to the query inside SQL, so the text is bound as an ordinary
    // parameter. For example, "rain" matches content that holds rain anywhere, and an empty query
    // matches every row.
    val _sql: String = "SELECT * FROM AgentDiaryEntity WHERE content LIKE '%' || ? || '%' ORDER BY date DESC, created_at DESC"
    return createFlow(__db, false, arrayOf("AgentDiaryEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only one parameter is bound, and no assistant filter is applied.
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "last_message_at")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "is_favorite")
        val _columnIndexOfGenerationStatus: Int = getColumnIndexOrThrow(_stmt, "generation_status")
        val _result: MutableList<AgentDiaryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AgentDiaryEntity = AgentDiaryEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            content = _stmt.getText(_columnIndexOfContent),
            images = jsonInstant.decodeFromString<List<DiaryImage>>(_stmt.getText(_columnIndexOfImages)),
            date = _stmt.getText(_columnIndexOfDate),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            lastMessageAt = if (_stmt.isNull(_columnIndexOfLastMessageAt)) null else _stmt.getLong(_columnIndexOfLastMessageAt),
            isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0,
            generationStatus = _stmt.getText(_columnIndexOfGenerationStatus),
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
   * The status is bound first and the id second, following the order of the ? marks in the SQL.
   */
  public override suspend fun updateDiaryStatus(id: String, status: String): Unit {
    val _sql: String = "UPDATE AgentDiaryEntity SET generation_status = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex++
        _stmt.bindText(_argIndex, id)
        // One step runs the UPDATE. It returns no rows, and the changed count is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write in a transaction, like the other changes in this class.
   */
  public override suspend fun deleteDiaryById(id: String): Unit {
    val _sql: String = "DELETE FROM AgentDiaryEntity WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // One step runs the DELETE, whether or not any row matched.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
  /**
   * No type converters are registered, because the image list and the boolean are converted inline
   * in the bind and read code above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
