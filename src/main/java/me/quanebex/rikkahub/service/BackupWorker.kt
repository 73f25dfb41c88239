/*
 * Writes a backup of the app's data to one local zip file: the database (after a WAL checkpoint,
 * so the main file holds every committed row), the settings store, and the media the rows point
 * to, named by MediaBackup's zip rules (call recordings under call_recordings/, radio audio under
 * its stored relative path). The file goes to the path in the input data, or to a timestamped
 * file under filesDir/backups; its path is the worker's output. The outcome is posted on the
 * data_backup notification channel.
 */
package me.quanebex.rikkahub.service

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.radio.RadioAudioGenerator
import me.quanebex.rikkahub.data.radio.RadioRepository
import me.quanebex.rikkahub.data.sync.MediaBackup
import me.quanebex.rikkahub.service.notification.NotificationSoundManager
import me.quanebex.rikkahub.service.voice.CallRecorder

private const val TAG = "BackupWorker"

class BackupWorker(
    context: Context,
    params: WorkerParameters,
    private val database: AppDatabase,
    private val callRecordRepository: CallRecordRepository,
    private val radioRepository: RadioRepository,
) : CoroutineWorker(context, params) {

    companion object {
        const val KEY_OUTPUT_PATH = "output_path"
        const val DATABASE_NAME = "app_database.db"
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val target = inputData.getString(KEY_OUTPUT_PATH)?.let { File(it) } ?: File(
            File(applicationContext.filesDir, "backups"),
            "backup_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}.zip",
        )
        try {
            target.parentFile?.mkdirs()
            // Moves the WAL into the main file, so copying the database file alone is complete.
            database.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
            ZipOutputStream(target.outputStream().buffered()).use { zip ->
                val dbFile = applicationContext.getDatabasePath(DATABASE_NAME)
                zip.putFile("database/$DATABASE_NAME", dbFile)
                zip.putFile("datastore/settings.preferences_pb", applicationContext.preferencesDataStoreFile("settings"))
                callRecordRepository.getAllRecords().forEach { record ->
                    val name = MediaBackup.callRecordingZipEntryName(record.id, record.audio) ?: return@forEach
                    zip.putFile(name, CallRecorder.resolveAudioFile(applicationContext, record.audio))
                }
                radioRepository.getAllAssets().forEach { asset ->
                    zip.putFile(
                        MediaBackup.radioAudioZipEntryName(asset),
                        RadioAudioGenerator.resolveAudioFile(applicationContext, asset.filePath),
                    )
                }
            }
            Log.i(TAG, "backup written: ${target.absolutePath} (${target.length()} bytes)")
            notify("备份完成", target.name)
            Result.success(workDataOf(KEY_OUTPUT_PATH to target.absolutePath))
        } catch (e: Exception) {
            Log.e(TAG, "backup failed", e)
            target.delete()
            notify("备份失败", e.message ?: e.javaClass.simpleName)
            Result.failure(workDataOf("error" to (e.message ?: e.javaClass.simpleName)))
        }
    }

    /** Adds [file] under [name]; a missing file is left out. */
    private fun ZipOutputStream.putFile(name: String, file: File?) {
        if (file == null || !file.isFile) return
        putNextEntry(ZipEntry(name))
        file.inputStream().use { it.copyTo(this) }
        closeEntry()
    }

    private fun notify(title: String, text: String) {
        runCatching {
            val notification = NotificationCompat.Builder(applicationContext, NotificationSoundManager.BACKUP_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build()
            NotificationManagerCompat.from(applicationContext).notify(TAG.hashCode(), notification)
        }
    }
}
