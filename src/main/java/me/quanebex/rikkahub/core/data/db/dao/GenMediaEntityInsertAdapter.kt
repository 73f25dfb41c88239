/*
 * Gives Room the SQL and the binding order for inserting a GenMediaEntity row.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import me.quanebex.rikkahub.core.data.db.entity.GenMediaEntity

/**
 * The INSERT OR REPLACE behind GenMediaDAO.insert; an id of 0 becomes NULL, so SQLite assigns one.
 */
class GenMediaEntityInsertAdapter : EntityInsertAdapter<GenMediaEntity>() {
  /**
   * With OR REPLACE, a row with the same nonzero id is removed before the new row goes in.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `GenMediaEntity` (`id`,`path`,`model_id`,`prompt`,`create_at`) VALUES (nullif(?, 0),?,?,?,?)"

  /**
   * Markers are filled in the column order of createQuery.
   */
  protected override fun bind(statement: SQLiteStatement, entity: GenMediaEntity) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.path)
    statement.bindText(3, entity.modelId)
    statement.bindText(4, entity.prompt)
    statement.bindLong(5, entity.createAt)
  }
}
