package me.quanebex.rikkahub

import android.app.NotificationManager
import androidx.core.content.getSystemService
import androidx.work.WorkManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.service.notification.NotificationSoundManager
import me.quanebex.rikkahub.ui.pages.koinGet
import me.quanebex.rikkahub.ui.pages.stopPageKoin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app as the manifest starts it: the Application (Koin, channels, workers) and RouteActivity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // The app's WorkManager outlives the test: no run of its workers may reach a later test's Koin.
        WorkManager.getInstance(app).cancelAllWork().result.get()
        stopPageKoin()
    }

    @Test
    fun theApplicationStartsKoinTheChannelsAndThePeriodicWork() {
        assertEquals(ChatApp::class.java, app.javaClass)
        koinGet<SettingsStore>()
        assertNotNull(app.getSystemService<NotificationManager>()!!.getNotificationChannel(NotificationSoundManager.AI_MESSAGES_CHANNEL_ID))
        listOf("call_audio_cleanup", "radio_audio_cleanup", "diary_scheduler").forEach {
            assertEquals(it, 1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(it).get().size)
        }
        Robolectric.buildActivity(RouteActivity::class.java).setup()
    }
}
