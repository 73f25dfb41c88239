/*
 * Keeps the messages the user saved as favorites.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.dao.FavoriteDAO
import me.quanebex.rikkahub.core.data.db.entity.FavoriteEntity

class FavoriteRepository(private val dao: FavoriteDAO) {
    /** Returns the new favorite's id. */
    suspend fun addFavorite(favorite: FavoriteEntity): Long = dao.insert(favorite)
}
