/*
 * The view models of the discover, diary, radio, favorites, call and viewer pages. The schedule
 * and token report view models are in discoverModule. View models of one record take its id as a
 * parameter (koinViewModel { parametersOf(id) }).
 */
package me.quanebex.rikkahub.di

import me.quanebex.rikkahub.service.DiaryOcrService
import me.quanebex.rikkahub.ui.pages.backup.BackupVM
import me.quanebex.rikkahub.ui.pages.call.CallDetailVM
import me.quanebex.rikkahub.ui.pages.call.HistoryCallVM
import me.quanebex.rikkahub.ui.pages.developer.DeveloperVM
import me.quanebex.rikkahub.ui.pages.discover.DiaryVM
import me.quanebex.rikkahub.ui.pages.favorites.FavoriteDetailVM
import me.quanebex.rikkahub.ui.pages.favorites.FavoritesVM
import me.quanebex.rikkahub.ui.pages.imggen.ImageGenVM
import me.quanebex.rikkahub.ui.pages.radio.RadioChannelVM
import me.quanebex.rikkahub.ui.pages.radio.RadioEpisodeVM
import me.quanebex.rikkahub.ui.pages.radio.RadioHomeVM
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val viewModelModuleDiscover = module {
    single { DiaryOcrService(get()) }
    viewModelOf(::DiaryVM)
    viewModelOf(::FavoritesVM)
    viewModel { params -> FavoriteDetailVM(params.get(), get()) }
    viewModelOf(::RadioHomeVM)
    viewModel { params -> RadioChannelVM(params.get(), get(), get(), get(), get()) }
    viewModel { params -> RadioEpisodeVM(params.get(), get(), get(), get(), get()) }
    viewModel { params -> HistoryCallVM(params.get(), get(), get(), get(), get()) }
    viewModel { params -> CallDetailVM(params.get(), get(), get(), get(), get(), get()) }
    viewModelOf(::DeveloperVM)
    viewModelOf(::BackupVM)
    viewModelOf(::ImageGenVM)
}
