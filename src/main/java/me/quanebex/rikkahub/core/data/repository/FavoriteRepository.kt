/*
 * Keeps the messages the user saved as favorites.
 */
package me.quanebex.rikkahub.core.data.repository

import androidx.paging.PagingSource
import me.quanebex.rikkahub.core.data.db.dao.FavoriteDAO
import me.quanebex.rikkahub.core.data.db.entity.FavoriteEntity

class FavoriteRepository(private val dao: FavoriteDAO) {
    /** Returns the new favorite's id. */
    suspend fun addFavorite(favorite: FavoriteEntity): Long = dao.insert(favorite)

    suspend fun getById(id: Long): FavoriteEntity? = dao.getById(id)

    suspend fun deleteById(id: Long) = dao.deleteById(id)

    /** The newest [limit] favorites, newest first. */
    suspend fun getLatest(limit: Int): List<FavoriteEntity> {
        val result = dao.getAllPaged().load(PagingSource.LoadParams.Refresh(null, limit, false))
        return (result as? PagingSource.LoadResult.Page)?.data.orEmpty()
    }
}
