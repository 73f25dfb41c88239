/*
 * Runs UpdateChecker against ReleaseStubServer's base URL. It expects the newest release above the
 * build's version, skipping prereleases, with a download URL for that release's APK.
 */
package me.quanebex.rikkahub.utils

import android.app.Application
import org.robolectric.annotation.Config
import kotlinx.coroutines.runBlocking
import me.quanebex.stubs.ReleaseStubServer
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckerTest {
    @Test
    fun updateCheckerFindsTheNewestRelease() = runBlocking {
        ReleaseStubServer().use { server ->
            val update = UpdateChecker(OkHttpClient(), server.baseUrl).checkUpdate()!!
            // 4.9.0 is above the build's 4.8.0; the 5.0.0 beta is a prerelease and is passed over.
            assertEquals("4.9.0", update.version)
            // The download URL ends with the APK asset for version 4.9.0.
            assertTrue(update.downloadUrl!!.endsWith("/app-4.9.0.apk"))
        }
    }
}
