/*
 * Exercises two standalone pages. On the backup page, a real backup is made through BackupWorker
 * and then restored. The Markdown viewer first shows text passed in, then text read from a file.
 * Each test starts its own page Koin, because the backup test needs a worker and a file-backed
 * database, and stop() ends that Koin afterwards.
 */
package me.quanebex.rikkahub.ui.pages

import android.app.Application
import org.robolectric.annotation.Config
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.DiaryRepository
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.radio.RadioRepository
import me.quanebex.rikkahub.service.BackupWorker
import me.quanebex.rikkahub.ui.pages.backup.BackupPage
import me.quanebex.rikkahub.ui.pages.markdown.MarkdownViewerPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.workmanager.dsl.workerOf
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewerPagesTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @After
    fun stop() = stopPageKoin()

    @Test
    fun backupMadeOnTheBackupPageIsRestored() {
        val context = RuntimeEnvironment.getApplication()
        startPageKoin(
            module {
                single { CallRecordRepository(get()) }
                single { RadioRepository(get(), get(), get(), get()) }
                workerOf(::BackupWorker)
            },
            fileDatabase = true,
        )
        // SynchronousExecutor runs the enqueued backup and restore work on the calling thread.
        // KoinWorkerFactory builds BackupWorker from the module above, so it is set up after Koin
        // has started.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setWorkerFactory(KoinWorkerFactory()).setExecutor(SynchronousExecutor()).build(),
        )
        val diaries = koinGet<DiaryRepository>()
        runBlocking { diaries.insertDiary(AgentDiaryEntity(id = "d1", assistantId = "USER", content = "Kept in the backup", date = "2025-03-01")) }

        rule.setContent { PageHost { BackupPage() } }
        rule.onNodeWithText("Back up now").performClick()
        // A file name ending in .zip appearing on the page marks the backup as made.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(".zip", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        // A change after the backup, which the restore undoes.
        runBlocking { diaries.deleteDiaryById("d1") }
        rule.onNodeWithText("Restore").performClick()
        // Restore is pressed twice: the page's button opens a dialog, and only the dialog's own
        // Restore confirms.
        rule.onNode(hasText("Restore") and hasAnyAncestor(isDialog())).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Backup restored")).fetchSemanticsNodes().isNotEmpty() }

        // A separate Room instance over the same file reads the diary back. It is closed in
        // finally even when the assertion fails.
        val restored = Room.databaseBuilder(context, AppDatabase::class.java, BackupWorker.DATABASE_NAME).build()
        try {
            assertEquals("Kept in the backup", runBlocking { restored.agentDiaryDao().getDiaryById("d1") }?.content)
        } finally {
            restored.close()
        }
    }

    @Test
    fun markdownViewerShowsTheGivenTextAndTheFilesText() {
        startPageKoin()
        val file = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "notes.md").apply { writeText("# Notes\nFrom the file") }
        // uri starts as null, so the first frames show only the passed text. Setting uri later
        // recomposes the page with a file to read.
        var uri by mutableStateOf<String?>(null)
        rule.setContent { PageHost { MarkdownViewerPage("Release notes", "# Changes\n- faster search", uri) } }
        rule.onNodeWithText("Release notes").assertExists()
        // An exact match on the raw source, heading mark and newline included, shows the given
        // text is displayed as written.
        rule.onNodeWithText("# Changes\n- faster search").assertExists()
        uri = file.absolutePath
        // Substring matching lets the file's line sit inside a longer text node.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("From the file", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }
}
