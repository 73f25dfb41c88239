/*
 * Compose tests of the diary pages, built on PageHost and Koin from startPageKoin over an
 * in-memory database. Each test captures its NavHostController, so it can push or pop destinations
 * on the UI thread. The first test writes an entry in the editor. It then checks through
 * DiaryRepository that the entry was saved for "USER" with today's date, finds it by search and
 * opens its detail page. The second test seeds entries by two authors, opens the list filtered to
 * one of them, reads an entry and comes back. It then checks that the author filter still hides
 * the other author's entry.
 */
package me.quanebex.rikkahub.ui.pages

import android.app.Application
import org.robolectric.annotation.Config
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity
import me.quanebex.rikkahub.core.data.repository.DiaryRepository
import me.quanebex.rikkahub.ui.pages.discover.DiaryDetailPage
import me.quanebex.rikkahub.ui.pages.discover.DiaryEditorPage
import me.quanebex.rikkahub.ui.pages.discover.DiaryListPage
import me.quanebex.rikkahub.ui.pages.discover.DiarySearchPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiaryPagesTest {
    /**
     * The rule's activity only hosts the content. Pages reach their data through the global Koin
     * context started in start.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Koin starts before each test, because the pages resolve their view models and repositories
     * from it.
     */
    @Before
    fun start() = startPageKoin()

    /**
     * stopPageKoin cancels the app scope, closes the database and stops Koin. This lets the next
     * test start a fresh context.
     */
    @After
    fun stop() = stopPageKoin()

    @Test
    fun diaryEntryWrittenInTheEditorIsFoundBySearchAndOpens() {
        lateinit var nav: NavHostController
        // nav is assigned during composition, so it can be used only after setContent has run.
        rule.setContent {
            nav = rememberNavController()
            PageHost(nav) {
                NavHost(nav, startDestination = Screen.DiarySearch) {
                    composable<Screen.DiarySearch> { DiarySearchPage() }
                    composable<Screen.DiaryEditor> { DiaryEditorPage(null, "USER") }
                    // The detail page takes the diaryId argument from the back stack entry's
                    // bundle. The !! fails the test if it is missing.
                    composable<Screen.DiaryDetail> { DiaryDetailPage(it.arguments!!.getString("diaryId")!!) }
                }
            }
        }
        // navigate must run on the UI thread. It pushes the editor on top of the search page.
        rule.runOnUiThread { nav.navigate(Screen.DiaryEditor(null, "USER")) }
        rule.onNode(hasSetTextAction()).performTextInput("Walked to the harbour and saw seals")
        rule.onNodeWithText("Save").performClick()
        // After saving, the editor is expected to pop back to the search page, which shows the
        // "Search entries" text.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Search entries")).fetchSemanticsNodes().isNotEmpty() }

        // single() fails unless exactly one saved entry matches "seals".
        val saved = runBlocking { koinGet<DiaryRepository>().searchDiaries("seals").first() }.single()
        assertEquals("USER", saved.assistantId)
        // LocalDate.toString gives ISO form, for example 2025-03-01, matching the stored date.
        assertEquals(LocalDate.now().toString(), saved.date)

        // A word from the middle of the entry is enough for the search to list it.
        rule.onNode(hasSetTextAction()).performTextInput("harbour")
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Walked to the harbour and saw seals")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Walked to the harbour and saw seals").performClick()
        // The entry's page: its edit action, its date and its text.
        rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("Edit entry")).fetchSemanticsNodes().isNotEmpty() }
        // The detail page shows the date in the same ISO form.
        rule.onNodeWithText(LocalDate.now().toString()).assertExists()
        rule.onNodeWithText("Walked to the harbour and saw seals").assertExists()
    }

    @Test
    fun theAuthorAListIsOpenedForStaysChosenAfterAnEntryIsRead() {
        // WorkManager as the app builds its workers (through Koin): the instance outlives this test.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            rule.activity, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(KoinWorkerFactory()).build(),
        )
        // Both entries share a date, so only the author separates them in the list.
        runBlocking {
            val diaries = koinGet<DiaryRepository>()
            diaries.insertDiary(AgentDiaryEntity(id = "m1", assistantId = "mia", content = "Mia watched the ferry", date = "2025-03-01"))
            diaries.insertDiary(AgentDiaryEntity(id = "u1", assistantId = "USER", content = "I baked bread", date = "2025-03-01"))
        }
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            PageHost(nav) {
                // The list starts on Screen.DiaryList("mia"), and toRoute reads that assistantId
                // back out of the entry.
                NavHost(nav, startDestination = Screen.DiaryList("mia")) {
                    composable<Screen.DiaryList> { DiaryListPage(it.toRoute<Screen.DiaryList>().assistantId) }
                    composable<Screen.DiaryDetail> { DiaryDetailPage(it.arguments!!.getString("diaryId")!!) }
                }
            }
        }
        // shown returns a boolean instead of throwing, for use inside the waits.
        fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
        // Opened for "mia", the list shows Mia's entry and hides the "USER" entry.
        rule.waitUntil(5_000) { shown("Mia watched the ferry") && !shown("I baked bread") }
        rule.onNodeWithText("Mia watched the ferry").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("Edit entry")).fetchSemanticsNodes().isNotEmpty() }
        // Popping the detail page returns to the same list entry. The author chosen when the list
        // was opened must survive the trip.
        rule.runOnUiThread { nav.popBackStack() }
        // The wait needs both conditions: the USER chip in view and no edit action, which means
        // the detail page is gone.
        rule.waitUntil(5_000) { shown("USER") && rule.onAllNodes(hasContentDescription("Edit entry")).fetchSemanticsNodes().isEmpty() }
        // The author filter's All chip, beside the USER chip, not the All tab.
        rule.onNode(hasText("All") and hasAnySibling(hasText("USER"))).assertIsNotSelected()
        // The other author's entry stays hidden after the return.
        rule.onNodeWithText("I baked bread").assertDoesNotExist()
    }
}
