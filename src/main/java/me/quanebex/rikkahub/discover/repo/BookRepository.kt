package me.quanebex.rikkahub.discover.repo

import me.quanebex.rikkahub.core.data.db.dao.BookDAO

/**
 * The book shelf and each book's reading progress.
 */
class BookRepository(private val dao: BookDAO)
