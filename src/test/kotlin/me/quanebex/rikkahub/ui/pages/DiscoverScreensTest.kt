/*
 * Compose tests of two discover screens, running on PageHost and an in-memory Koin context. The
 * schedule test adds an item through the text field and the IME action. It waits for the item in
 * ScheduleRepository and on screen, then toggles it done and checks the repository, the label and
 * the toast. The token report test seeds two days of usage through TokenUsageDAO. It then checks
 * the totals the screen sums from them and scrolls to the older day's row.
 */
package me.quanebex.rikkahub.ui.pages

import android.app.Application
import org.robolectric.annotation.Config
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.core.data.db.dao.TokenUsageDAO
import me.quanebex.rikkahub.core.data.db.entity.TokenUsageEntity
import me.quanebex.rikkahub.data.datastore.DEFAULT_ASSISTANT_ID
import me.quanebex.rikkahub.discover.repo.ScheduleRepository
import me.quanebex.rikkahub.discover.ui.ScheduleScreen
import me.quanebex.rikkahub.discover.ui.TokenReportScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoverScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun start() = startPageKoin()

    @After
    fun stop() = stopPageKoin()

    @Test
    fun scheduleAddedOnTheScheduleScreenIsMarkedDone() {
        // PageHost supplies a remembered nav controller, the settings and a toaster, so the
        // screen's toast can appear.
        rule.setContent { PageHost { ScheduleScreen() } }
        rule.onNode(hasSetTextAction()).performTextInput("Water the plants")
        // The IME action submits the typed text as a new schedule.
        rule.onNode(hasSetTextAction()).performImeAction()
        // The first wait is on the repository, the second on the list showing the item.
        rule.waitUntil(5_000) { runBlocking { koinGet<ScheduleRepository>().getAllPending().first() }.isNotEmpty() }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Water the plants").fetchSemanticsNodes().isNotEmpty() }

        // With one schedule on screen, the first toggleable node is its completion control.
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        // all on an empty list is true, so this wait depends on the schedule found by the first
        // wait.
        rule.waitUntil(5_000) { runBlocking { koinGet<ScheduleRepository>().getAllSchedules().first() }.all { it.isCompleted } }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Completed").fetchSemanticsNodes().isNotEmpty() }
        // "Marked as done" is the toast, drawn by the AppToaster inside PageHost.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Marked as done").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { koinGet<ScheduleRepository>().getAllPending().first() }.isEmpty())
    }

    @Test
    fun tokenReportShowsUsageRecordedBefore() {
        runBlocking {
            // Today's row adds to 1200 + 34 = 1,234. The 5 cached tokens are not part of that
            // figure.
            koinGet<TokenUsageDAO>().insertUsage(
                TokenUsageEntity(assistantId = DEFAULT_ASSISTANT_ID.toString(), date = LocalDate.now().toString(), promptTokens = 1200, completionTokens = 34, cachedTokens = 5)
            )
            // The older row adds 10 + 2 = 12, so the assistant's total is 1,234 + 12 = 1,246.
            koinGet<TokenUsageDAO>().insertUsage(
                TokenUsageEntity(assistantId = DEFAULT_ASSISTANT_ID.toString(), date = "2024-01-02", promptTokens = 10, completionTokens = 2)
            )
        }
        rule.setContent { PageHost { TokenReportScreen() } }
        // The header shows before the summaries load, so the wait is for today's total.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("1,234")).fetchSemanticsNodes().isNotEmpty() }
        // Today's total, the assistant's total over both days, and the older day's row.
        rule.onNodeWithText("1,234").assertExists()
        rule.onNodeWithText("Total 1,246").assertExists()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("2024-01-02"))
        // The DAO groups the two seeded rows into one summary per date.
        assertEquals(2, runBlocking { koinGet<TokenUsageDAO>().getDailySummaries().first() }.size)
    }
}
