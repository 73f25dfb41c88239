/*
 * Inserts go through one shared adapter that binds a TokenUsageEntity's six fields into an INSERT
 * OR REPLACE, run on a writable connection inside a transaction. The two reads each return a Flow
 * from createFlow that re-runs its query whenever token_usage is written. On each run a read
 * prepares its statement, looks up column indexes by name and maps every row into an entity or
 * summary. It then closes the statement, so nothing is held between emissions.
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
import me.quanebex.rikkahub.core.data.db.entity.DailyUsageSummary
import me.quanebex.rikkahub.core.data.db.entity.TokenUsageEntity

/**
 * Implements TokenUsageDAO on the token_usage table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TokenUsageDAO_Impl(
  private val __db: RoomDatabase,
) : TokenUsageDAO {
  private val __insertAdapterOfTokenUsageEntityReplace: EntityInsertAdapter<TokenUsageEntity> = object : EntityInsertAdapter<TokenUsageEntity>() {
    // nullif(?, 0) binds NULL in place of an id of 0, the entity's default, leaving the id for the
    // database to assign. A nonzero id can clash with an existing row, which OR REPLACE then
    // overwrites.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `token_usage` (`id`,`assistant_id`,`date`,`prompt_tokens`,`completion_tokens`,`cached_tokens`) VALUES (nullif(?, 0),?,?,?,?,?)"

    // Positions 1 to 6 follow the column list in createQuery, so adding a column means changing
    // both together.
    protected override fun bind(statement: SQLiteStatement, entity: TokenUsageEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.date)
      statement.bindLong(4, entity.promptTokens)
      statement.bindLong(5, entity.completionTokens)
      statement.bindLong(6, entity.cachedTokens)
    }
  }

  /**
   * Returns the row id of the written row; for a usage with id 0 this is the newly assigned id.
   */
  public override suspend fun insertUsage(usage: TokenUsageEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTokenUsageEntityReplace.insertAndReturnId(_connection, usage)
  }

  /**
   * Each run rebuilds the whole list; an assistant with no rows yields an empty list.
   */
  public override fun getUsageOfAssistant(assistantId: String): Flow<List<TokenUsageEntity>> {
    val _sql: String = "SELECT * FROM token_usage WHERE assistant_id = ? ORDER BY date DESC"
    // Listing token_usage makes the flow re-query after any write to that table, including writes
    // for other assistants.
    return createFlow(__db, false, arrayOf("token_usage")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single ? takes the assistant id as bound text rather than text spliced into the SQL.
        _stmt.bindText(_argIndex, assistantId)
        // Indexes are looked up by name because SELECT * leaves column order to the table. A
        // missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPromptTokens: Int = getColumnIndexOrThrow(_stmt, "prompt_tokens")
        val _columnIndexOfCompletionTokens: Int = getColumnIndexOrThrow(_stmt, "completion_tokens")
        val _columnIndexOfCachedTokens: Int = getColumnIndexOrThrow(_stmt, "cached_tokens")
        val _result: MutableList<TokenUsageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TokenUsageEntity = TokenUsageEntity(
            id = _stmt.getLong(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            date = _stmt.getText(_columnIndexOfDate),
            promptTokens = _stmt.getLong(_columnIndexOfPromptTokens),
            completionTokens = _stmt.getLong(_columnIndexOfCompletionTokens),
            cachedTokens = _stmt.getLong(_columnIndexOfCachedTokens),
          )
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally frees the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * SQLite does the summing, and this query takes no arguments, so nothing is bound.
   */
  public override fun getDailySummaries(): Flow<List<DailyUsageSummary>> {
    val _sql: String = "SELECT date, SUM(prompt_tokens) AS prompt_tokens, SUM(completion_tokens) AS completion_tokens, SUM(cached_tokens) AS cached_tokens FROM token_usage GROUP BY date ORDER BY date DESC"
    return createFlow(__db, false, arrayOf("token_usage")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPromptTokens: Int = getColumnIndexOrThrow(_stmt, "prompt_tokens")
        val _columnIndexOfCompletionTokens: Int = getColumnIndexOrThrow(_stmt, "completion_tokens")
        val _columnIndexOfCachedTokens: Int = getColumnIndexOrThrow(_stmt, "cached_tokens")
        val _result: MutableList<DailyUsageSummary> = mutableListOf()
        while (_stmt.step()) {
          // Each row is one distinct date: two assistants with 100 and 50 prompt tokens on the
          // same date give one summary with promptTokens 150.
          val _item: DailyUsageSummary = DailyUsageSummary(
            date = _stmt.getText(_columnIndexOfDate),
            promptTokens = _stmt.getLong(_columnIndexOfPromptTokens),
            completionTokens = _stmt.getLong(_columnIndexOfCompletionTokens),
            cachedTokens = _stmt.getLong(_columnIndexOfCachedTokens),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }
  public companion object {
    /**
     * The list is empty because every field maps straight to a Long or a String column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
