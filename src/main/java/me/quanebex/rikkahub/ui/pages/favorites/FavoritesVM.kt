/*
 * The saved favorites, newest first, a page at a time; deleting one reloads what is shown.
 */
package me.quanebex.rikkahub.ui.pages.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.core.data.db.entity.FavoriteEntity
import me.quanebex.rikkahub.core.data.repository.FavoriteRepository

private const val PAGE_SIZE = 30

class FavoritesVM(private val favoriteRepository: FavoriteRepository) : ViewModel() {
    private val _favorites = MutableStateFlow<List<FavoriteEntity>>(emptyList())
    val favorites: StateFlow<List<FavoriteEntity>> = _favorites.asStateFlow()

    private var limit = PAGE_SIZE

    init {
        reload()
    }

    fun reload() {
        viewModelScope.launch { _favorites.value = favoriteRepository.getLatest(limit) }
    }

    /** Shows one more page, when the last one came back full. */
    fun loadMore() {
        if (_favorites.value.size < limit) return
        limit += PAGE_SIZE
        reload()
    }

    fun deleteFavorite(id: Long) {
        viewModelScope.launch {
            favoriteRepository.deleteById(id)
            _favorites.value = favoriteRepository.getLatest(limit)
        }
    }
}
