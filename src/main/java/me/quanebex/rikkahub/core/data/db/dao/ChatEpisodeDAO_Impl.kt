/*
 * Stores and loads ChatEpisodeEntity rows with prepared SQLite statements. One insert adapter and
 * one update adapter, each built once per instance, bind all eleven entity fields in column order,
 * and insertEpisode and updateEpisode run them on a writable connection inside a transaction. The
 * lookups prepare their own SELECT, bind the argument, resolve every column index by name, build
 * entities row by row and close the statement in finally. The single-row lookups keep only the
 * first row and give null when none matches. getEpisodesOfAssistantFlow wraps the per-assistant
 * query in a Flow that runs again whenever the episode table is written.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.ChatEpisodeEntity

/**
 * Implements ChatEpisodeDAO on the ChatEpisodeEntity table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ChatEpisodeDAO_Impl(
  private val __db: RoomDatabase,
) : ChatEpisodeDAO {
  /**
   * nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next rowid. An episode built
   * with id 0 becomes a new row, while one carrying id 12 replaces row 12. OR REPLACE deletes any
   * row that clashes on a key before the insert.
   */
  private val __insertAdapterOfChatEpisodeEntityReplace: EntityInsertAdapter<ChatEpisodeEntity> = object : EntityInsertAdapter<ChatEpisodeEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ChatEpisodeEntity` (`id`,`assistant_id`,`content`,`keywords`,`embedding`,`embedding_model_id`,`start_time`,`end_time`,`last_accessed_at`,`significance`,`conversation_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

    // Parameters follow the column list above. keywords, embedding, embeddingModelId and
    // conversationId are nullable and get bindNull, while the Int id and significance are widened
    // to 64-bit integers.
    protected override fun bind(statement: SQLiteStatement, entity: ChatEpisodeEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.content)
      if (entity.keywords == null) statement.bindNull(4) else statement.bindText(4, entity.keywords)
      // The embedding is written as raw bytes with no encoding here, so readers must decode it the
      // same way the writer encoded it.
      if (entity.embedding == null) statement.bindNull(5) else statement.bindBlob(5, entity.embedding)
      if (entity.embeddingModelId == null) statement.bindNull(6) else statement.bindText(6, entity.embeddingModelId)
      statement.bindLong(7, entity.startTime)
      statement.bindLong(8, entity.endTime)
      statement.bindLong(9, entity.lastAccessedAt)
      statement.bindLong(10, entity.significance.toLong())
      if (entity.conversationId == null) statement.bindNull(11) else statement.bindText(11, entity.conversationId)
    }
  }

  /**
   * UPDATE OR ABORT backs out this statement and throws on a constraint clash. Every column, id
   * included, is rewritten from the entity, so this is a whole-row replace and not a patch: a
   * field left at its default overwrites the stored value.
   */
  private val __updateAdapterOfChatEpisodeEntity: EntityDeleteOrUpdateAdapter<ChatEpisodeEntity> = object : EntityDeleteOrUpdateAdapter<ChatEpisodeEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `ChatEpisodeEntity` SET `id` = ?,`assistant_id` = ?,`content` = ?,`keywords` = ?,`embedding` = ?,`embedding_model_id` = ?,`start_time` = ?,`end_time` = ?,`last_accessed_at` = ?,`significance` = ?,`conversation_id` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ChatEpisodeEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.content)
      if (entity.keywords == null) statement.bindNull(4) else statement.bindText(4, entity.keywords)
      if (entity.embedding == null) statement.bindNull(5) else statement.bindBlob(5, entity.embedding)
      if (entity.embeddingModelId == null) statement.bindNull(6) else statement.bindText(6, entity.embeddingModelId)
      statement.bindLong(7, entity.startTime)
      statement.bindLong(8, entity.endTime)
      statement.bindLong(9, entity.lastAccessedAt)
      statement.bindLong(10, entity.significance.toLong())
      if (entity.conversationId == null) statement.bindNull(11) else statement.bindText(11, entity.conversationId)
      // The twelfth parameter feeds WHERE id = ? and carries the same value as the first, so an
      // update never moves an episode to another id.
      statement.bindLong(12, entity.id.toLong())
    }
  }

  /**
   * Returns the rowid written: a fresh id when the episode had id 0, otherwise the id it carried.
   */
  public override suspend fun insertEpisode(episode: ChatEpisodeEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatEpisodeEntityReplace.insertAndReturnId(_connection, episode)
  }

  /**
   * handle reports how many rows changed, but that count is dropped, so updating an episode whose
   * id has no row silently does nothing.
   */
  public override suspend fun updateEpisode(episode: ChatEpisodeEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfChatEpisodeEntity.handle(_connection, episode)
  }

  public override suspend fun getEpisodeById(id: Int): ChatEpisodeEntity? {
    val _sql: String = "SELECT * FROM chatepisodeentity WHERE id = ?"
    // The lookup is read-only (true) and runs outside a transaction (false).
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Int id is widened to match the integer column, and an id with no row gives null.
        _stmt.bindLong(_argIndex, id.toLong())
        // Indexes are looked up by name rather than assumed from SELECT * order, and a missing
        // column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt, "last_accessed_at")
        val _columnIndexOfSignificance: Int = getColumnIndexOrThrow(_stmt, "significance")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _result: ChatEpisodeEntity?
        if (_stmt.step()) {
          // id and significance come back as 64-bit integers and are narrowed with toInt. Nullable
          // columns are checked with isNull first, so NULL becomes a Kotlin null.
          _result = ChatEpisodeEntity(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            content = _stmt.getText(_columnIndexOfContent),
            keywords = if (_stmt.isNull(_columnIndexOfKeywords)) null else _stmt.getText(_columnIndexOfKeywords),
            embedding = if (_stmt.isNull(_columnIndexOfEmbedding)) null else _stmt.getBlob(_columnIndexOfEmbedding),
            embeddingModelId = if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) null else _stmt.getText(_columnIndexOfEmbeddingModelId),
            startTime = _stmt.getLong(_columnIndexOfStartTime),
            endTime = _stmt.getLong(_columnIndexOfEndTime),
            lastAccessedAt = _stmt.getLong(_columnIndexOfLastAccessedAt),
            significance = _stmt.getLong(_columnIndexOfSignificance).toInt(),
            conversationId = if (_stmt.isNull(_columnIndexOfConversationId)) null else _stmt.getText(_columnIndexOfConversationId),
          )
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a row read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * The query has no ORDER BY and only the first row is kept. When several chunks of one
   * conversation exist, the episode returned follows SQLite's scan order, not end_time.
   */
  public override suspend fun getEpisodeByConversationId(conversationId: String): ChatEpisodeEntity? {
    val _sql: String = "SELECT * FROM chatepisodeentity WHERE conversation_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfKeywords: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfEmbedding: Int = getColumnIndexOrThrow(_stmt, "embedding")
        val _columnIndexOfEmbeddingModelId: Int = getColumnIndexOrThrow(_stmt, "embedding_model_id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt, "last_accessed_at")
        val _columnIndexOfSignificance: Int = getColumnIndexOrThrow(_stmt, "significance")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _result: ChatEpisodeEntity?
        if (_stmt.step()) {
          _result = ChatEpisodeEntity(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            content = _stmt.getText(_columnIndexOfContent),
            keywords = if (_stmt.isNull(_columnIndexOfKeywords)) null else _stmt.getText(_columnIndexOfKeywords),
            embedding = if (_stmt.isNull(_columnIndexOfEmbedding)) null else _stmt.getBlob(_columnIndexOfEmbedding),
            embeddingModelId = if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) null else _stmt.getText(_columnIndexOfEmbeddingModelId),
            startTime = _stmt.getLong(_columnIndexOfStartTime),
            endTime = _stmt.getLong(_columnIndexOfEndTime),
            lastAccessedAt = _stmt.getLong(_columnIndexOfLastAccessedAt),
            significance = _stmt.getLong(_columnIndexOfSignificance).toInt(),
            conversationId = if (_stmt.isNull(_columnIndexOfConversationId)) null else _stmt.getText(_columnIndexOfConversationId),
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
   * Episodes with the newest end_time come first, and ties have no further ordering. An assistant
   * with no episodes gives an empty list.
   */
  public override suspend fun getEpisodesOfAssistant(assistantId: String): List<ChatEpisodeEntity> {
    val _sql: String = "SELECT * FROM chatepisodeentity WHERE assistant_id = ? ORDER BY end_time DESC"
    // Read-only and outside a transaction; the statement is closed before the list is returned.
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
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt, "last_accessed_at")
        val _columnIndexOfSignificance: Int = getColumnIndexOrThrow(_stmt, "significance")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _result: MutableList<ChatEpisodeEntity> = mutableListOf()
        // Each step yields one row, and the list keeps the query's order.
        while (_stmt.step()) {
          val _item: ChatEpisodeEntity = ChatEpisodeEntity(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            content = _stmt.getText(_columnIndexOfContent),
            keywords = if (_stmt.isNull(_columnIndexOfKeywords)) null else _stmt.getText(_columnIndexOfKeywords),
            embedding = if (_stmt.isNull(_columnIndexOfEmbedding)) null else _stmt.getBlob(_columnIndexOfEmbedding),
            embeddingModelId = if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) null else _stmt.getText(_columnIndexOfEmbeddingModelId),
            startTime = _stmt.getLong(_columnIndexOfStartTime),
            endTime = _stmt.getLong(_columnIndexOfEndTime),
            lastAccessedAt = _stmt.getLong(_columnIndexOfLastAccessedAt),
            significance = _stmt.getLong(_columnIndexOfSignificance).toInt(),
            conversationId = if (_stmt.isNull(_columnIndexOfConversationId)) null else _stmt.getText(_columnIndexOfConversationId),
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
   * Emits the same list as getEpisodesOfAssistant, and emits again after any write to the episode
   * table, including writes for other assistants, because invalidation works per table and not per
   * row.
   */
  public override fun getEpisodesOfAssistantFlow(assistantId: String): Flow<List<ChatEpisodeEntity>> {
    val _sql: String = "SELECT * FROM chatepisodeentity WHERE assistant_id = ? ORDER BY end_time DESC"
    // false keeps the query out of a transaction. Naming the table is what makes any change to it
    // trigger a fresh query and emission.
    return createFlow(__db, false, arrayOf("chatepisodeentity")) { _connection ->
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
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt, "last_accessed_at")
        val _columnIndexOfSignificance: Int = getColumnIndexOrThrow(_stmt, "significance")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversation_id")
        val _result: MutableList<ChatEpisodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatEpisodeEntity = ChatEpisodeEntity(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            content = _stmt.getText(_columnIndexOfContent),
            keywords = if (_stmt.isNull(_columnIndexOfKeywords)) null else _stmt.getText(_columnIndexOfKeywords),
            embedding = if (_stmt.isNull(_columnIndexOfEmbedding)) null else _stmt.getBlob(_columnIndexOfEmbedding),
            embeddingModelId = if (_stmt.isNull(_columnIndexOfEmbeddingModelId)) null else _stmt.getText(_columnIndexOfEmbeddingModelId),
            startTime = _stmt.getLong(_columnIndexOfStartTime),
            endTime = _stmt.getLong(_columnIndexOfEndTime),
            lastAccessedAt = _stmt.getLong(_columnIndexOfLastAccessedAt),
            significance = _stmt.getLong(_columnIndexOfSignificance).toInt(),
            conversationId = if (_stmt.isNull(_columnIndexOfConversationId)) null else _stmt.getText(_columnIndexOfConversationId),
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
   * An id with no row deletes nothing and raises no error.
   */
  public override suspend fun deleteEpisode(id: Int): Unit {
    val _sql: String = "DELETE FROM chatepisodeentity WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        // A single step runs the DELETE, which returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every episode of the assistant in one statement inside a transaction, and an unknown
   * assistant id deletes nothing.
   */
  public override suspend fun deleteEpisodesOfAssistant(assistantId: String): Unit {
    val _sql: String = "DELETE FROM chatepisodeentity WHERE assistant_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
  public companion object {
    /**
     * No type converters are needed: every field maps straight onto a text, integer or blob
     * column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
