/*
 * Exercises the Room DAOs and the schedule repository on an in-memory database that is opened
 * fresh before each test and closed after it, so no test sees another test's rows. The tests
 * follow radio episodes from draft to published, call records from ringing through connected to
 * ended, and schedules through their ordering and completion. At each step they check what every
 * query returns. A last test opens a file database instead, to make Room validate the tables it
 * creates.
 */
package me.quanebex.rikkahub.data.db

import android.app.Application
import org.robolectric.annotation.Config
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.db.entity.CallRecordStatus
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeStatus
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeVisibility
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.discover.repo.ScheduleRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        // The in-memory database lives only until close() runs in the @After method.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    @Test
    fun radioEpisodeIsSavedThenPublished() = runBlocking {
        db.radioChannelDao().upsert(RadioChannelEntity(id = "ch", name = "Night talk", creatorId = "a1", createdAt = 1, updatedAt = 1))
        val episodes = db.radioEpisodeDao()
        // Saved with no status or publish time given, the episode appears among the drafts and not
        // as the latest published.
        episodes.upsert(RadioEpisodeEntity(id = "ep", channelId = "ch", title = "First", content = "hello", creatorAgentId = "a1", createdAt = 2, updatedAt = 2))
        assertEquals(listOf("ep"), episodes.observeDrafts().first().map { it.id })
        assertNull(episodes.getLatestPublished())

        // Publishing sets the status, the publish and update times and the visibility, and keeps
        // the content unchanged.
        episodes.publish("ep", publishedAt = 5, updatedAt = 5, visibility = RadioEpisodeVisibility.PRIVATE)
        val published = episodes.getLatestPublished()!!
        assertEquals(RadioEpisodeStatus.PUBLISHED, published.status)
        assertEquals(5L, published.publishedAt)
        assertEquals("hello", published.content)
        // The channel holds the one episode saved under ch.
        assertEquals(1, episodes.countByChannel("ch"))
        assertEquals(listOf("Night talk"), db.radioChannelDao().observeAll().first().map { it.name })
    }

    @Test
    fun callRecordIsSavedConnectedAndEnded() = runBlocking {
        val calls = db.callRecordDao()
        calls.upsert(CallRecordEntity(id = "c1", assistantId = "a1", conversationId = "conv", createTime = 100, status = CallRecordStatus.RINGING))
        // Only connected calls are listed in an assistant's history.
        assertTrue(calls.getByAssistant("a1").first().isEmpty())

        // Once connected, the record is listed as a leftover connected call until it is ended.
        calls.markConnected("c1", CallRecordStatus.CONNECTED, connectedAt = 110)
        assertEquals(listOf("c1"), calls.getLeftoverConnected().map { it.id })
        // Ending sets the status, times, duration and reason in one call. The record then leaves
        // the leftover list and appears in the assistant's history.
        calls.updateEnded("c1", CallRecordStatus.ENDED, connectedAt = 110, disconnectedAt = 170, durationMs = 60, endReason = "hangup")

        val record = calls.getById("c1")!!
        assertEquals(CallRecordStatus.ENDED, record.status)
        assertEquals(60L, record.durationMs)
        assertEquals("hangup", record.endReason)
        assertTrue(calls.getLeftoverConnected().isEmpty())
        assertEquals(listOf("c1"), calls.getByAssistant("a1").first().map { it.id })
    }

    @Test
    fun scheduleIsSavedAndQueriedThroughTheRepository() = runBlocking {
        val repository = ScheduleRepository(db.scheduleDao())
        // insertSchedule returns the new row's id, which the later assertions compare against.
        val later = repository.insertSchedule(ScheduleEntity(title = "Dentist", startTime = 2_000))
        val done = repository.insertSchedule(ScheduleEntity(title = "Pay rent", startTime = 1_000, isCompleted = true))
        val sooner = repository.insertSchedule(ScheduleEntity(title = "Call mum", startTime = 1_500, endTime = 1_800))

        // All schedules come back ordered by start time (1 000, 1 500, 2 000), completed ones
        // included.
        assertEquals(listOf("Pay rent", "Call mum", "Dentist"), repository.getAllSchedules().first().map { it.title })
        // Pending leaves out the completed schedule and keeps the start-time order.
        assertEquals(listOf(sooner, later), repository.getAllPending().first().map { it.id })

        val call = repository.getScheduleById(sooner)!!
        assertEquals(1_800L, call.endTime)
        // The update is matched by id, so marking this copy completed drops it from the pending
        // list.
        repository.updateSchedule(call.copy(isCompleted = true))
        assertEquals(listOf(later), repository.getAllPending().first().map { it.id })
        assertTrue(repository.getScheduleById(done)!!.isCompleted)
    }

    @Test
    fun createdSchemaPassesTheSchemaValidation() {
        // Room validates the tables it creates when the file already held something, so a file with
        // one unrelated table makes it check every CREATE TABLE against the expected columns.
        val file = context.getDatabasePath("validated.db").apply { parentFile?.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.execSQL("CREATE TABLE probe (x INTEGER)") }
        val fileDb = Room.databaseBuilder(context, AppDatabase::class.java, file.path).allowMainThreadQueries().build()
        try {
            // Zero channels shows the database opened, and so passed validation, with empty
            // tables.
            assertEquals(0, runBlocking { fileDb.radioChannelDao().countAll() })
        } finally {
            fileDb.close()
        }
    }
}
