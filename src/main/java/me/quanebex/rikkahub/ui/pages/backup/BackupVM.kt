/*
 * Local backups: BackupWorker writes a zip of the database, the settings and the media under
 * filesDir/backups; restoring one closes the database, puts the zip's files back in place, repairs
 * the media references of the restored rows by MediaBackup's rules, and leaves the app to restart
 * on the restored data.
 */
package me.quanebex.rikkahub.ui.pages.backup

import android.app.Application
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.radio.RadioAudioGenerator
import me.quanebex.rikkahub.data.radio.RadioRepository
import me.quanebex.rikkahub.data.sync.MediaBackup
import me.quanebex.rikkahub.service.BackupWorker
import me.quanebex.rikkahub.service.voice.CallRecorder

private const val BACKUP_WORK_NAME = "backup"

class BackupVM(
    private val app: Application,
    private val database: AppDatabase,
) : ViewModel() {
    private val backupDir = File(app.filesDir, "backups")
    private val workManager by lazy { WorkManager.getInstance(app) }

    private val _backups = MutableStateFlow<List<File>>(emptyList())
    /** The backup files, newest first. */
    val backups: StateFlow<List<File>> = _backups.asStateFlow()

    /** The state of the latest backup run, null before any. */
    val backupState: Flow<WorkInfo?> by lazy {
        workManager.getWorkInfosForUniqueWorkFlow(BACKUP_WORK_NAME).map { it.lastOrNull() }
    }

    init {
        refresh()
    }

    fun refresh() {
        _backups.value = backupDir.listFiles { f -> f.extension == "zip" }.orEmpty().sortedByDescending { it.lastModified() }
    }

    fun backupNow() {
        workManager.enqueueUniqueWork(BACKUP_WORK_NAME, ExistingWorkPolicy.KEEP, OneTimeWorkRequestBuilder<BackupWorker>().build())
    }

    fun delete(file: File) {
        file.delete()
        refresh()
    }

    /** Restores [file]; [onDone] gets null on success, else the error. The app must restart after. */
    fun restore(file: File, onDone: (Throwable?) -> Unit) {
        viewModelScope.launch {
            val error = runCatching { withContext(Dispatchers.IO) { restoreFrom(file) } }.exceptionOrNull()
            onDone(error)
        }
    }

    private suspend fun restoreFrom(file: File) {
        database.close()
        val dbFile = app.getDatabasePath(BackupWorker.DATABASE_NAME)
        ZipFile(file).use { zip ->
            for (entry in zip.entries()) {
                if (entry.isDirectory) continue
                val target = when (entry.name) {
                    "database/${BackupWorker.DATABASE_NAME}" -> dbFile
                    "datastore/settings.preferences_pb" -> app.preferencesDataStoreFile("settings")
                    else -> File(app.filesDir, entry.name)
                }
                // Media entries must stay inside filesDir.
                if (target.parentFile != dbFile.parentFile && !target.canonicalPath.startsWith(app.filesDir.canonicalPath + File.separator)) continue
                target.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
            }
        }
        File(dbFile.path + "-wal").delete()
        File(dbFile.path + "-shm").delete()

        val restored = Room.databaseBuilder(app, AppDatabase::class.java, BackupWorker.DATABASE_NAME).addMigrations(AppDatabase.MIGRATION_35_36).build()
        try {
            val calls = CallRecordRepository(restored.callRecordDao())
            calls.getAllRecords().forEach { record ->
                val restoredPath = MediaBackup.callRecordingZipEntryName(record.id, record.audio)
                    ?.takeIf { File(app.filesDir, it).exists() }
                val exists = CallRecorder.resolveAudioFile(app, record.audio)?.exists() == true
                when (val repair = MediaBackup.decideCallAudioRepair(record.audio, exists, restoredPath)) {
                    MediaBackup.CallAudioRepair.Keep -> Unit
                    is MediaBackup.CallAudioRepair.RewriteToRelative -> calls.updateAudio(record.id, repair.relativePath, record.audioExpiresAt)
                    MediaBackup.CallAudioRepair.ClearAudio -> calls.clearAudio(record.id)
                }
            }
            val radio = RadioRepository(restored.radioChannelDao(), restored.radioEpisodeDao(), restored.radioAudioAssetDao(), restored.radioEpisodeDeletionLogDao())
            radio.getAllAssets().forEach { asset ->
                if (!MediaBackup.decideRadioAssetRepair(RadioAudioGenerator.resolveAudioFile(app, asset.filePath).exists())) {
                    radio.deleteAsset(asset.id)
                }
            }
        } finally {
            restored.close()
        }
    }
}
