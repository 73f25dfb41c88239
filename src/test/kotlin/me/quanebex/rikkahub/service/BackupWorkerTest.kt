/*
 * Runs the backup worker through Koin against a file database and checks the zip it writes. A Koin
 * module supplies the database, the call record and radio repositories, and the worker itself.
 * KoinWorkerFactory builds the worker from that module, with the output path as input data. The
 * test then reads the recording and the database back out of the zip and opens the copied database
 * with Room to find the record.
 */
package me.quanebex.rikkahub.service

import android.app.Application
import org.robolectric.annotation.Config
import androidx.room.Room
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.radio.RadioRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.dsl.workerOf
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Opened under BackupWorker.DATABASE_NAME, the same name the database entry in the zip is
     * looked up by below.
     */
    private val db = Room.databaseBuilder(context, AppDatabase::class.java, BackupWorker.DATABASE_NAME).build()

    @After
    fun tearDown() {
        // The database is closed and Koin stopped after each test, because startKoin is called
        // inside the test body.
        db.close()
        stopKoin()
    }

    @Test
    fun backupZipHoldsTheDatabaseAndTheRecordingsItRefersTo() = runBlocking {
        startKoin {
            androidContext(context)
            modules(module {
                single { db }
                single { CallRecordRepository(db.callRecordDao()) }
                single { RadioRepository(db.radioChannelDao(), db.radioEpisodeDao(), db.radioAudioAssetDao(), db.radioEpisodeDeletionLogDao()) }
                workerOf(::BackupWorker)
            })
        }
        // The record stores the recording's path relative to filesDir. The zip is expected to hold
        // it under call_recordings with the same file name.
        val recording = File(context.filesDir, "call_audio/c1.m4a").apply { parentFile?.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        db.callRecordDao().upsert(
            CallRecordEntity(id = "c1", assistantId = "a", conversationId = "v", audio = "call_audio/c1.m4a", createTime = 1L, status = "ENDED")
        )
        val target = File(context.cacheDir, "out/backup.zip")

        val worker = TestListenableWorkerBuilder<BackupWorker>(context)
            .setWorkerFactory(KoinWorkerFactory())
            .setInputData(workDataOf(BackupWorker.KEY_OUTPUT_PATH to target.absolutePath))
            .build()
        // doWork runs the worker directly on the test's coroutine, without scheduling through
        // WorkManager.
        val result = worker.doWork()

        assertTrue(result is ListenableWorker.Result.Success)
        // On success the worker echoes the output path back in its output data.
        assertEquals(target.absolutePath, result.outputData.getString(BackupWorker.KEY_OUTPUT_PATH))
        val restoredDb = context.getDatabasePath("restored.db")
        ZipFile(target).use { zip ->
            assertEquals(listOf(1, 2, 3), zip.getInputStream(zip.getEntry("call_recordings/c1.m4a")).readBytes().map { it.toInt() })
            // The database entry is copied into the app's database directory so Room can open it
            // by name as a standalone file.
            zip.getInputStream(zip.getEntry("database/${BackupWorker.DATABASE_NAME}")).use { input ->
                restoredDb.outputStream().use { input.copyTo(it) }
            }
        }
        // The database in the zip opens on its own and holds the record.
        val restored = Room.databaseBuilder(context, AppDatabase::class.java, "restored.db").build()
        assertEquals("call_audio/c1.m4a", restored.callRecordDao().getById("c1")?.audio)
        restored.close()
        recording.delete()
        // Unit keeps the test's return type as Unit. Without it, runBlocking would return
        // delete()'s Boolean and JUnit would reject the method.
        Unit
    }
}
