package me.quanebex.rikkahub.core.data.db.entity

/**
 * One row of books: a book file on the shelf, optionally read with one assistant.
 */
data class BookEntity(
    val id: Long = 0,
    val title: String,
    val author: String? = null,
    val filePath: String,
    val coverPath: String? = null,
    val category: String = "",
    val assistantId: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val lastReadAt: Long = 0,
)
