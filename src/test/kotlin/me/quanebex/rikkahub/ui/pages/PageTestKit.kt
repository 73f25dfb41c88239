package me.quanebex.rikkahub.ui.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.di.dataModule
import me.quanebex.rikkahub.di.dataSourceModule
import me.quanebex.rikkahub.di.repositoryModule
import me.quanebex.rikkahub.di.viewModelModuleDiscover
import me.quanebex.rikkahub.discover.di.discoverModule
import me.quanebex.rikkahub.ui.components.ui.AppToaster
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalSettings
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

/**
 * Koin as the app joins it for the discover pages, over an in-memory database; [extra] modules
 * come last and may replace definitions.
 */
fun startPageKoin(vararg extra: Module) {
    val app = RuntimeEnvironment.getApplication()
    val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    startKoin {
        androidContext(app)
        modules(
            dataModule, dataSourceModule, repositoryModule, discoverModule, viewModelModuleDiscover,
            module {
                single { db }
                single { AppScope() }
            },
            *extra,
        )
    }
}

/** Stops the settings store's scope (one store per file may be open) and Koin. */
fun stopPageKoin() {
    val koin = GlobalContext.getOrNull() ?: return
    runBlocking { koin.get<AppScope>().coroutineContext[Job]!!.cancelAndJoin() }
    koin.get<AppDatabase>().close()
    stopKoin()
}

inline fun <reified T : Any> koinGet(): T = GlobalContext.get().get()

/** The page inside the theme, with the navigation, settings and toaster locals the app gives. */
@Composable
fun PageHost(navController: NavHostController = rememberNavController(), content: @Composable () -> Unit) {
    val settings by remember { koinGet<SettingsStore>().settingsFlow }.collectAsStateWithLifecycle()
    val toaster = remember { AppToasterState() }
    RikkahubTheme(darkTheme = false) {
        CompositionLocalProvider(
            LocalNavController provides navController,
            LocalSettings provides settings,
            LocalToaster provides toaster,
        ) {
            content()
            AppToaster(toaster)
        }
    }
}
