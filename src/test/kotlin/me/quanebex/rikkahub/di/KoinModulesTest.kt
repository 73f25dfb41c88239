package me.quanebex.rikkahub.di

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.SavedStateHandle
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.discover.di.discoverModule
import me.quanebex.rikkahub.service.media.MediaPlaybackService
import me.quanebex.rikkahub.ui.pages.favorites.FavoriteDetailVM
import me.quanebex.rikkahub.ui.pages.stopPageKoin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KoinModulesTest {
    @After
    fun stop() = stopPageKoin()

    /** Every definition of the app's modules can be built: each get() in it finds a definition. */
    @Test
    fun everyDefinitionResolves() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The playback service as the manifest declares it, so the radio's MediaController finds it (it does not bind here).
        val playback = ComponentName(context, MediaPlaybackService::class.java)
        shadowOf(context.packageManager).addServiceIfNotPresent(playback)
        shadowOf(context.packageManager).addIntentFilterForService(playback, IntentFilter(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(context).declareComponentUnbindable(playback)
        val koin = startKoin {
            androidContext(context)
            modules(
                appModule, aiModule, dataModule, dataSourceModule, repositoryModule, discoverModule,
                viewModelModuleChat, viewModelModuleAssistant, viewModelModuleDiscover, viewModelModuleSetting,
            )
        }.koin
        val failures = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct().mapNotNull { definition ->
            val type = definition.primaryType
            runCatching {
                // A worker is built as WorkManager builds it, with its WorkerParameters; a view model
                // of one record gets that record's id.
                if (ListenableWorker::class.java.isAssignableFrom(type.java)) {
                    @Suppress("UNCHECKED_CAST")
                    TestListenableWorkerBuilder.from(context, type.java as Class<ListenableWorker>)
                        .setWorkerFactory(object : WorkerFactory() {
                            override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
                                koin.get<ListenableWorker>(type, definition.qualifier) { parametersOf(workerParameters) }
                        })
                        .build()
                } else {
                    koin.get<Any>(type, definition.qualifier) { if (type == FavoriteDetailVM::class) parametersOf(1L) else parametersOf(Uuid.random().toString(), null, SavedStateHandle()) }
                }
            }.exceptionOrNull()?.let { "${type.simpleName}: ${generateSequence(it) { e -> e.cause }.last().message}" }
        }
        assertEquals(emptyList<String>(), failures)
    }
}
