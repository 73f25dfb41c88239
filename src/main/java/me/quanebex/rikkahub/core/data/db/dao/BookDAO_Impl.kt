/*
 * Reads and writes books and their reading progress with prepared SQLite statements. Two insert
 * adapters, built once per instance, bind a BookEntity or a BookProgressEntity to an INSERT OR
 * REPLACE. The suspend methods run those adapters, or a statement they prepare themselves, on a
 * connection from the database: read-only without a transaction for lookups, writable inside a
 * transaction for changes. getAllBooks returns a Flow instead, and that Flow runs its query again
 * each time the books table is written, so the list follows insertBook and deleteBook on its own.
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
import me.quanebex.rikkahub.core.data.db.entity.BookEntity
import me.quanebex.rikkahub.core.data.db.entity.BookProgressEntity

/**
 * Implements BookDAO on the books and book_progress tables.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BookDAO_Impl(
  private val __db: RoomDatabase,
) : BookDAO {
  /**
   * nullif(?, 0) turns an id of 0 into NULL, which makes SQLite assign the next rowid. A
   * BookEntity with id 0 becomes a new row, while one with id 7 replaces row 7.
   */
  private val __insertAdapterOfBookEntityReplace: EntityInsertAdapter<BookEntity> = object : EntityInsertAdapter<BookEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `books` (`id`,`title`,`author`,`file_path`,`cover_path`,`category`,`assistant_id`,`created_at`,`last_read_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    // author, coverPath and assistantId are nullable and get an explicit bindNull. The other
    // fields are always bound as text or 64-bit integers.
    protected override fun bind(statement: SQLiteStatement, entity: BookEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.title)
      if (entity.author == null) statement.bindNull(3) else statement.bindText(3, entity.author)
      statement.bindText(4, entity.filePath)
      if (entity.coverPath == null) statement.bindNull(5) else statement.bindText(5, entity.coverPath)
      statement.bindText(6, entity.category)
      if (entity.assistantId == null) statement.bindNull(7) else statement.bindText(7, entity.assistantId)
      statement.bindLong(8, entity.createdAt)
      statement.bindLong(9, entity.lastReadAt)
    }
  }

  /**
   * book_id is bound as given, with no nullif, so the caller chooses it, and a save that clashes
   * with an existing key replaces that row.
   */
  private val __insertAdapterOfBookProgressEntityReplace: EntityInsertAdapter<BookProgressEntity> = object : EntityInsertAdapter<BookProgressEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `book_progress` (`book_id`,`last_position`,`total_size`,`chapter_index`,`l1_summary`,`updated_at`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BookProgressEntity) {
      statement.bindLong(1, entity.bookId)
      statement.bindLong(2, entity.lastPosition)
      statement.bindLong(3, entity.totalSize)
      // chapterIndex is an Int widened to a 64-bit integer for SQLite, and getProgress narrows it
      // back with toInt.
      statement.bindLong(4, entity.chapterIndex.toLong())
      if (entity.l1Summary == null) statement.bindNull(5) else statement.bindText(5, entity.l1Summary)
      statement.bindLong(6, entity.updatedAt)
    }
  }

  public override fun getAllBooks(): Flow<List<BookEntity>> {
    val _sql: String = "SELECT * FROM books ORDER BY last_read_at DESC, created_at DESC"
    // false means the query runs outside a transaction. Naming the books table makes the block run
    // again and emit a fresh list whenever that table is invalidated.
    return createFlow(__db, false, arrayOf("books")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved by name, and any column missing from SELECT * throws before rows
        // are read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "cover_path")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAssistantId: Int = getColumnIndexOrThrow(_stmt, "assistant_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfLastReadAt: Int = getColumnIndexOrThrow(_stmt, "last_read_at")
        val _result: MutableList<BookEntity> = mutableListOf()
        // Rows are added in the ORDER BY order, and an empty table gives an empty list, not null.
        while (_stmt.step()) {
          val _item: BookEntity = BookEntity(
            id = _stmt.getLong(_columnIndexOfId),
            title = _stmt.getText(_columnIndexOfTitle),
            author = if (_stmt.isNull(_columnIndexOfAuthor)) null else _stmt.getText(_columnIndexOfAuthor),
            filePath = _stmt.getText(_columnIndexOfFilePath),
            coverPath = if (_stmt.isNull(_columnIndexOfCoverPath)) null else _stmt.getText(_columnIndexOfCoverPath),
            category = _stmt.getText(_columnIndexOfCategory),
            assistantId = if (_stmt.isNull(_columnIndexOfAssistantId)) null else _stmt.getText(_columnIndexOfAssistantId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            lastReadAt = _stmt.getLong(_columnIndexOfLastReadAt),
          )
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even if reading a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * insertAndReturnId returns the rowid of the written row, which is the new id when the book was
   * passed with id 0.
   */
  public override suspend fun insertBook(book: BookEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBookEntityReplace.insertAndReturnId(_connection, book)
  }

  /**
   * Deleting an id that has no row does nothing and raises no error. No statement here touches
   * book_progress.
   */
  public override suspend fun deleteBook(id: Long): Unit {
    val _sql: String = "DELETE FROM books WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A single step runs the DELETE, which produces no result rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getProgress(bookId: Long): BookProgressEntity? {
    val _sql: String = "SELECT * FROM book_progress WHERE book_id = ?"
    // The lookup is read-only (true) and runs outside a transaction (false).
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, bookId)
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "book_id")
        val _columnIndexOfLastPosition: Int = getColumnIndexOrThrow(_stmt, "last_position")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "total_size")
        val _columnIndexOfChapterIndex: Int = getColumnIndexOrThrow(_stmt, "chapter_index")
        val _columnIndexOfL1Summary: Int = getColumnIndexOrThrow(_stmt, "l1_summary")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: BookProgressEntity?
        if (_stmt.step()) {
          _result = BookProgressEntity(
            bookId = _stmt.getLong(_columnIndexOfBookId),
            lastPosition = _stmt.getLong(_columnIndexOfLastPosition),
            totalSize = _stmt.getLong(_columnIndexOfTotalSize),
            chapterIndex = _stmt.getLong(_columnIndexOfChapterIndex).toInt(),
            l1Summary = if (_stmt.isNull(_columnIndexOfL1Summary)) null else _stmt.getText(_columnIndexOfL1Summary),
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
   * The save runs on a writable connection (false) inside a transaction (true).
   */
  public override suspend fun saveProgress(progress: BookProgressEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBookProgressEntityReplace.insert(_connection, progress)
  }
  public companion object {
    /**
     * No type converters are needed: every field maps straight onto a text or integer column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
