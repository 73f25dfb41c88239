/*
 * Binds one book to the view model as a no-argument callback that requests that book's deletion.
 */
package me.quanebex.rikkahub.discover.ui

import me.quanebex.rikkahub.core.data.db.entity.BookEntity

internal class DeleteBookAction(
    private val viewModel: BookViewModel,
    private val book: BookEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteBook(book)
    }
}
