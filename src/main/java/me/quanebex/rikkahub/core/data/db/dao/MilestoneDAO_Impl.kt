/*
 * Stores and reads an assistant's milestones in the MilestoneEntity table. The string id comes
 * from the caller and is bound as is, so nothing here generates keys. Writes run through
 * performSuspending inside a write transaction, and getMilestones runs read-only. The insert and
 * update adapters are made once per DAO and fix the order in which each entity's fields fill the
 * markers.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.quanebex.rikkahub.core.data.db.entity.MilestoneEntity

/**
 * Implements MilestoneDAO on the MilestoneEntity table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MilestoneDAO_Impl(
  private val __db: RoomDatabase,
) : MilestoneDAO {
  private val __insertAdapterOfMilestoneEntityReplace: EntityInsertAdapter<MilestoneEntity> = object : EntityInsertAdapter<MilestoneEntity>() {
    // With OR REPLACE, inserting an id that already exists deletes the old row and writes the new
    // one, which is what lets insertMilestone act as an upsert.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `MilestoneEntity` (`id`,`assistant_id`,`time`,`label`,`description`,`created_at`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: MilestoneEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.time)
      statement.bindText(4, entity.label)
      statement.bindText(5, entity.description)
      statement.bindLong(6, entity.createdAt)
    }
  }

  private val __updateAdapterOfMilestoneEntity: EntityDeleteOrUpdateAdapter<MilestoneEntity> = object : EntityDeleteOrUpdateAdapter<MilestoneEntity>() {
    // The WHERE id comes from the same entity as the SET id, so the key never changes. An id with
    // no row updates nothing, and OR ABORT fails only on a constraint clash.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `MilestoneEntity` SET `id` = ?,`assistant_id` = ?,`time` = ?,`label` = ?,`description` = ?,`created_at` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: MilestoneEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.assistantId)
      statement.bindText(3, entity.time)
      statement.bindText(4, entity.label)
      statement.bindText(5, entity.description)
      statement.bindLong(6, entity.createdAt)
      statement.bindText(7, entity.id)
    }
  }

  public override suspend fun insertMilestone(milestone: MilestoneEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMilestoneEntityReplace.insert(_connection, milestone)
  }

  public override suspend fun updateMilestone(milestone: MilestoneEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfMilestoneEntity.handle(_connection, milestone)
  }

  public override suspend fun deleteMilestone(id: String): Unit {
    // milestoneentity and the adapters' `MilestoneEntity` name the same table, because SQLite
    // table names ignore letter case.
    val _sql: String = "DELETE FROM milestoneentity WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMilestones(assistantId: String): List<MilestoneEntity> {
    // time is sorted as text, so milestones come out in date order only when their time strings
    // sort lexically. An assistant with no milestones gives an empty list.
    val _sql: String = "SELECT * FROM milestoneentity WHERE assistant_id = ? ORDER BY time ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assistantId)
        // getColumnIndexOrThrow throws before any row is read if the result lacks one of these
        // columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<MilestoneEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MilestoneEntity = MilestoneEntity(
            id = _stmt.getText(_columnIndexOfId),
            assistantId = _stmt.getText(_columnIndexOfAssistantId),
            time = _stmt.getText(_columnIndexOfTime),
            label = _stmt.getText(_columnIndexOfLabel),
            description = _stmt.getText(_columnIndexOfDescription),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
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
     * Empty, since every column binds as plain text or an integer and needs no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
