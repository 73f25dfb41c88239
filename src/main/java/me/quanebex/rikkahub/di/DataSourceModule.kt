package me.quanebex.rikkahub.di

import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.SecretKeyManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import okhttp3.OkHttpClient
import org.koin.dsl.module
import java.util.concurrent.TimeUnit

/**
 * The settings store, the secret store and the HTTP client the providers, MCP and tools share. The
 * store reads and writes in the app-wide scope.
 */
val dataSourceModule = module {
    single { SettingsStore(get(), get<AppScope>()) }
    single { SecretKeyManager(get()) }
    single {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()
    }
}
