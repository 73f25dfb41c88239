package me.quanebex.rikkahub

import android.app.Application
import org.robolectric.annotation.Config
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun stringsResolveThroughTheFirstCommitsRClasses() {
        assertEquals("Token usage", context.getString(me.quanebex.rikkahub.discover.R.string.token_report_title))
        assertEquals("12 messages", context.getString(R.string.assistant_context_history_limit_value, 12))
        // Added to R.java with an id of its own: it was in no R file of the first commit.
        assertEquals("Retry", context.getString(R.string.retry))
    }
}
