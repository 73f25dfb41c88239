/*
 * Checks that the print task list, kept in a JSON file, expires finished tasks by their end time.
 * The test writes the file directly and starts a manager that loads it. It waits for that manager
 * to save its recovered list, then starts a second manager after the finished task's seven days
 * have run out. Both managers share one settings store and one scope, and the scope is cancelled
 * after the test.
 */
package me.quanebex.rikkahub.data.print

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.datastore.SettingsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrintTaskManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val scope = AppScope()
    private val store = SettingsStore(context, scope)
    /**
     * The file the managers load at start and write back to.
     */
    private val tasksFile = File(context.filesDir, "print_tasks/tasks.json")

    @After
    fun close() = runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }

    /** Starts a manager as the app does and returns the titles it holds once the stored list is loaded. */
    private fun start(): List<String> = runBlocking {
        val manager = PrintTaskManager(context, PrinterManager(context, store), store, scope)
        // Waits up to 10 s for the loaded list to be non-empty, then returns the task titles in
        // the order the manager holds them.
        withTimeout(10_000) { manager.tasks.first { it.isNotEmpty() } }.map { it.record.title }
    }

    @Test
    fun aFinishedTaskExpiresSevenDaysAfterItEndedThoughTheAppStartsInBetween() {
        val now = System.currentTimeMillis()
        // Seven days (604 800 000 ms) before now plus 1.5 s. The task has 1.5 s left at the first
        // start and none left after the 2 s sleep.
        val ended = now - 7L * 24 * 60 * 60 * 1000 + 1_500
        tasksFile.parentFile!!.mkdirs()
        tasksFile.writeText(jsonInstant.encodeToString(PrintTaskStoreFile.serializer(), PrintTaskStoreFile(listOf(
            PrintTaskRecord("a", "Waiting", PrintTaskStatus.PREPARING, now, now, content = "- milk"),
            PrintTaskRecord("b", "Printed", PrintTaskStatus.COMPLETED, ended, ended),
        ))))
        assertEquals(listOf("Waiting", "Printed"), start())
        // The start wrote the recovered list back once the waiting task reads AWAITING_CONFIRMATION.
        runBlocking { withTimeout(10_000) { while ("AWAITING_CONFIRMATION" !in tasksFile.readText()) delay(20) } }
        // Two seconds outlast the 1.5 s left, so the second start finds the finished task expired.
        Thread.sleep(2_000)
        assertEquals(listOf("Waiting"), start())
    }
}
