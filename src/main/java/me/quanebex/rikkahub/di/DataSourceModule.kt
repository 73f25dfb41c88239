package me.quanebex.rikkahub.di

import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.SecretKeyManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import org.koin.dsl.module

/**
 * The settings store and the secret store. The store reads and writes in the app-wide scope.
 */
val dataSourceModule = module {
    single { SettingsStore(get(), get<AppScope>()) }
    single { SecretKeyManager(get()) }
}
