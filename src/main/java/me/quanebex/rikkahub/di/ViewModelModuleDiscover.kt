/*
 * The view models of the discover, diary, radio, favorites, call and viewer pages. The schedule
 * and token report view models are in discoverModule. View models of one record take its id as a
 * parameter (koinViewModel { parametersOf(id) }).
 */
package me.quanebex.rikkahub.di

import me.quanebex.rikkahub.service.DiaryOcrService
import me.quanebex.rikkahub.ui.pages.discover.DiaryVM
import me.quanebex.rikkahub.ui.pages.favorites.FavoriteDetailVM
import me.quanebex.rikkahub.ui.pages.favorites.FavoritesVM
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val viewModelModuleDiscover = module {
    single { DiaryOcrService(get()) }
    viewModelOf(::DiaryVM)
    viewModelOf(::FavoritesVM)
    viewModel { params -> FavoriteDetailVM(params.get(), get()) }
}
