package me.quanebex.rikkahub.core.data.db.entity

/**
 * One row of book_progress: where reading of a book stands, keyed by the book's id.
 */
data class BookProgressEntity(
    val bookId: Long,
    val lastPosition: Long,
    val totalSize: Long,
    val chapterIndex: Int,
    val l1Summary: String? = null,
    val updatedAt: Long = System.currentTimeMillis(),
)
