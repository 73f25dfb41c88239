/*
 * Adds one grid item per book to a lazy grid, building that book's open and delete callbacks and
 * handing them with the book to BookCard.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.db.entity.BookEntity

/** One card per book: opening navigates to the reader, deleting goes through the view model. */
internal fun LazyGridScope.bookShelfItems(
    items: List<BookEntity>,
    navController: NavHostController,
    viewModel: BookViewModel,
) {
    items(items) { item ->
        val onOpen = remember(navController, item) {
            {
                navController.navigate(
                    Screen.BookReader(item.id)
                )
            }
        }
        // Both callbacks are remembered against what they capture, so BookCard keeps the same
        // lambda instances across recompositions until the item, controller or view model changes.
        val onDelete = remember(viewModel, item) { { viewModel.deleteBook(item) } }
        BookCard(
            item,
            onOpen,
            onDelete,
        )
    }
}
