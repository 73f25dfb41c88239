/*
 * Keeps one copy of the SenseVoice model on disk. isModelReady checks for the files, downloadModel
 * fetches and unpacks the archive through downloadModelArchive, and deleteModel removes the
 * folder. The mutex makes concurrent download calls run one after another, so a caller that waited
 * behind a finished download finds the model ready and returns at once.
 */
package me.quanebex.rikkahub.service.voice

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import me.quanebex.rikkahub.data.datastore.SettingsStore
import okhttp3.OkHttpClient

/**
 * The on-device SenseVoice recognition model (model.onnx or its int8 form, plus tokens.txt), kept
 * in filesDir/[MODEL_DIR] and downloaded from the archive at the URL in the settings
 * ([me.quanebex.rikkahub.data.datastore.Settings.senseVoiceModelUrl]).
 */
class SenseVoiceModelManager(
    private val context: Context,
    private val settingsStore: SettingsStore,
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    private val mutex = Mutex()

    val modelDir: File get() = File(context.filesDir, MODEL_DIR)

    fun isModelReady(): Boolean =
        File(modelDir, "tokens.txt").isFile &&
            modelDir.listFiles()?.any { it.name.startsWith("model") && it.name.endsWith(".onnx") } == true

    /**
     * The ready check runs inside the lock, so only the first of several waiting callers
     * downloads.
     */
    suspend fun downloadModel(): Result<Unit> = mutex.withLock {
        if (isModelReady()) return@withLock Result.success(Unit)
        runCatching {
            // first { !it.init } skips settings values flagged init before the URL is read.
            downloadModelArchive(
                client = client,
                url = settingsStore.settingsFlow.first { !it.init }.senseVoiceModelUrl,
                cacheDir = context.cacheDir,
                targetDir = modelDir,
                onProgress = {},
                onExtracting = {},
            )
            // The archive can unpack without error and still lack tokens.txt or a model*.onnx
            // file; this turns that case into a failed Result.
            if (!isModelReady()) error("The model files are incomplete")
        }.onFailure { Log.e(TAG, "SenseVoice model download failed", it) }
    }

    fun deleteModel() {
        modelDir.deleteRecursively()
    }

    companion object {
        private const val TAG = "SenseVoiceModelManager"
        const val MODEL_DIR = "sensevoice_model"
    }
}
