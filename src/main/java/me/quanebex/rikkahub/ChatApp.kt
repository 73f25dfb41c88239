/*
 * The app's Application: starts Koin with every module, gives WorkManager Koin's worker factory,
 * registers the notification channels, starts McpManager, runs the recovery of work an earlier
 * process left behind and enqueues the periodic cleanup and diary workers.
 */
package me.quanebex.rikkahub

import android.app.Application
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskManager
import me.quanebex.rikkahub.di.aiModule
import me.quanebex.rikkahub.di.appModule
import me.quanebex.rikkahub.di.dataModule
import me.quanebex.rikkahub.di.dataSourceModule
import me.quanebex.rikkahub.di.repositoryModule
import me.quanebex.rikkahub.di.viewModelModuleAssistant
import me.quanebex.rikkahub.di.viewModelModuleChat
import me.quanebex.rikkahub.di.viewModelModuleDiscover
import me.quanebex.rikkahub.di.viewModelModuleSetting
import me.quanebex.rikkahub.discover.di.discoverModule
import me.quanebex.rikkahub.service.CallAudioCleanupWorker
import me.quanebex.rikkahub.service.DiarySchedulerWorker
import me.quanebex.rikkahub.service.RadioAudioCleanupWorker
import me.quanebex.rikkahub.service.notification.NotificationSoundManager
import me.quanebex.rikkahub.service.voice.CallRecovery
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * As a Configuration.Provider, the app gives WorkManager a Koin worker factory, so workers are
 * created through Koin and can take injected dependencies.
 */
open class ChatApp : Application(), KoinComponent, Configuration.Provider {

    /**
     * WorkManager.getInstance in onCreate runs after startKoin, so the factory finds Koin already
     * started when it resolves workers.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(KoinWorkerFactory()).build()

    override fun onCreate() {
        super.onCreate()
        // The sound manager is built before Koin so that the last module can register this ready
        // instance, and onCreate can use it directly.
        val soundManager = NotificationSoundManager(this)
        // Koin has to start before any get call below, because each one resolves from this
        // container.
        startKoin {
            androidContext(this@ChatApp)
            modules(
                appModule,
                aiModule,
                dataModule,
                dataSourceModule,
                repositoryModule,
                discoverModule,
                viewModelModuleChat,
                viewModelModuleAssistant,
                viewModelModuleSetting,
                viewModelModuleDiscover,
                module { single { soundManager } },
            )
        }
        soundManager.setupChannels()
        get<McpManager>() // follows the MCP servers of the settings from the start, not from the first chat
        // Recovery runs on the app-wide scope, so onCreate does not wait for it; the two steps run
        // one after the other in a single coroutine, so reconcile finishes before recoverTasks
        // starts.
        get<AppScope>().launch {
            // No call is running in a process that has just started.
            CallRecovery.reconcile(this@ChatApp, get(), null)
            get<BackgroundTaskManager>().recoverTasks()
        }
        val workManager = WorkManager.getInstance(this)
        // Each job is enqueued under a unique name with KEEP, so a restart leaves a job that is
        // already scheduled, and its timing, in place instead of adding a copy. Each job runs once
        // a day.
        workManager.enqueueUniquePeriodicWork(
            "call_audio_cleanup",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<CallAudioCleanupWorker>(1, TimeUnit.DAYS).build(),
        )
        workManager.enqueueUniquePeriodicWork(
            "radio_audio_cleanup",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<RadioAudioCleanupWorker>(1, TimeUnit.DAYS).build(),
        )
        workManager.enqueueUniquePeriodicWork(
            "diary_scheduler",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<DiarySchedulerWorker>(1, TimeUnit.DAYS).build(),
        )
    }
}
