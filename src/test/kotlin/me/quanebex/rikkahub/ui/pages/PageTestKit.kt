package me.quanebex.rikkahub.ui.pages

import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import kotlinx.coroutines.Job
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
import org.robolectric.Shadows.shadowOf

/**
 * Koin as the app joins it for the discover pages, over an in-memory database unless [fileDatabase]
 * (then the app's own database file); [extra] modules come last and may replace definitions.
 */
fun startPageKoin(vararg extra: Module, fileDatabase: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    startKoin {
        androidContext(app)
        modules(
            dataModule, dataSourceModule, repositoryModule, discoverModule, viewModelModuleDiscover,
            module {
                if (!fileDatabase) single { Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build() }
                single { AppScope() }
            },
            *extra,
        )
    }
}

/**
 * Stops the settings store's scope (one store per file may be open) and Koin. The scope ends with
 * the main looper running, where the app's players and call screen finish their work.
 */
fun stopPageKoin() {
    val koin = GlobalContext.getOrNull() ?: return
    val job = koin.get<AppScope>().coroutineContext[Job]!!
    job.cancel()
    while (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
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
