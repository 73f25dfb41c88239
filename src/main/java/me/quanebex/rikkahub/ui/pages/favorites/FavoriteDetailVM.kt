/*
 * One favorite, read once by its id; null until read, and while no favorite has the id.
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

class FavoriteDetailVM(
    private val id: Long,
    private val favoriteRepository: FavoriteRepository,
) : ViewModel() {
    private val _favorite = MutableStateFlow<FavoriteEntity?>(null)
    val favorite: StateFlow<FavoriteEntity?> = _favorite.asStateFlow()

    init {
        viewModelScope.launch { _favorite.value = favoriteRepository.getById(id) }
    }
}
