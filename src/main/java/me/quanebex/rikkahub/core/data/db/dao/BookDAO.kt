/*
 * Room access to the book shelf and each book's reading progress.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.BookEntity
import me.quanebex.rikkahub.core.data.db.entity.BookProgressEntity

/**
 * Room builds the implementation of these queries.
 */
@Dao
interface BookDAO {
    /**
     * Most recently read books come first, and ties on last_read_at fall back to the newest
     * created_at.
     */
    @Query("SELECT * FROM books ORDER BY last_read_at DESC, created_at DESC")
    fun getAllBooks(): Flow<List<BookEntity>>

    /**
     * Returns the row id, which getProgress and saveProgress take as the book's id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBook(book: BookEntity): Long

    @Query("DELETE FROM books WHERE id = :id")
    suspend fun deleteBook(id: Long)

    /**
     * Returns null when no progress has been saved for this book yet.
     */
    @Query("SELECT * FROM book_progress WHERE book_id = :bookId")
    suspend fun getProgress(bookId: Long): BookProgressEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveProgress(progress: BookProgressEntity)
}
