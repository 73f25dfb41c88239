/*
 * Looks up and saves the one profile row an assistant keeps, with prepared SQLite statements.
 * getByAssistantId prepares its own SELECT, binds the id and maps the first row into an
 * AssistantExtendedStateEntity. upsert hands the entity to an insert adapter that is built once
 * and binds all eight text columns. Lookups run on a read-only connection outside a transaction,
 * and writes run on a writable connection inside one.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.quanebex.rikkahub.core.data.db.entity.AssistantExtendedStateEntity

/**
 * Implements AssistantExtendedStateDAO on the assistant_extended_state table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AssistantExtendedStateDAO_Impl(
  private val __db: RoomDatabase,
) : AssistantExtendedStateDAO {
  /**
   * INSERT OR REPLACE first removes any row that clashes on the table's key and then inserts, so
   * the stored profile is replaced as a whole and never merged field by field.
   */
  private val __insertAdapterOfAssistantExtendedStateEntityReplace: EntityInsertAdapter<AssistantExtendedStateEntity> = object : EntityInsertAdapter<AssistantExtendedStateEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `assistant_extended_state` (`assistantId`,`personality`,`appearance`,`preferences`,`diet`,`taboos`,`interactionHabits`,`relationships`) VALUES (?,?,?,?,?,?,?,?)"

    // Parameter numbers follow the column list in createQuery and start at 1. Every field is bound
    // with bindText and no null branch, so all eight columns are written as non-null strings.
    protected override fun bind(statement: SQLiteStatement, entity: AssistantExtendedStateEntity) {
      statement.bindText(1, entity.assistantId)
      statement.bindText(2, entity.personality)
      statement.bindText(3, entity.appearance)
      statement.bindText(4, entity.preferences)
      statement.bindText(5, entity.diet)
      statement.bindText(6, entity.taboos)
      statement.bindText(7, entity.interactionHabits)
      statement.bindText(8, entity.relationships)
    }
  }

  /**
   * The connection is read-only (true) and runs outside a transaction (false).
   */
  public override suspend fun getByAssistantId(assistantId: String): AssistantExtendedStateEntity? {
    val _sql: String = "SELECT * FROM assistant_extended_state WHERE assistantId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        // Each lookup throws if SELECT * no longer returns that column, so a schema mismatch shows
        // up before any row is read.
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistantId")
        val _columnIndexOfPersonality: Int = getColumnIndexOrThrow(_stmt, "personality")
        val _columnIndexOfAppearance: Int = getColumnIndexOrThrow(_stmt, "appearance")
        val _columnIndexOfPreferences: Int = getColumnIndexOrThrow(_stmt, "preferences")
        val _columnIndexOfDiet: Int = getColumnIndexOrThrow(_stmt, "diet")
        val _columnIndexOfTaboos: Int = getColumnIndexOrThrow(_stmt, "taboos")
        val _columnIndexOfInteractionHabits: Int = getColumnIndexOrThrow(_stmt, "interactionHabits")
        val _columnIndexOfRelationships: Int = getColumnIndexOrThrow(_stmt, "relationships")
        val _result: AssistantExtendedStateEntity?
        if (_stmt.step()) {
          _result = AssistantExtendedStateEntity(
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            personality = _stmt.getText(_columnIndexOfPersonality),
            appearance = _stmt.getText(_columnIndexOfAppearance),
            preferences = _stmt.getText(_columnIndexOfPreferences),
            diet = _stmt.getText(_columnIndexOfDiet),
            taboos = _stmt.getText(_columnIndexOfTaboos),
            interactionHabits = _stmt.getText(_columnIndexOfInteractionHabits),
            relationships = _stmt.getText(_columnIndexOfRelationships),
          )
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * The write uses a writable connection (false) inside a transaction (true), so the insert either
   * completes or leaves the table unchanged.
   */
  public override suspend fun upsert(state: AssistantExtendedStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAssistantExtendedStateEntityReplace.insert(_connection, state)
  }
  public companion object {
    /**
     * No type converters are needed, because every field maps straight onto a text column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
