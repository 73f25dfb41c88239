/*
 * Wraps navigation to one book's reader screen as a no-argument callback holding the nav
 * controller and book.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.navigation.NavHostController
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.db.entity.BookEntity

internal class OpenBookAction(
    private val navController: NavHostController,
    private val book: BookEntity,
) : () -> Unit {
    override fun invoke() {
        // Only the book's id goes into the route.
        navController.navigate(Screen.BookReader(book.id))
    }
}
