package me.quanebex.rikkahub.service.voice

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.data.datastore.SettingsStore
import okhttp3.OkHttpClient

/**
 * The keyword-spotting model the wake word service listens with: an on-device streaming
 * transducer (encoder, decoder and joiner plus its token table) kept in filesDir/[MODEL_DIR].
 * It comes from the app's assets/[ASSET_DIR] when the build bundles it, else from the archive at
 * the URL in the settings ([me.quanebex.rikkahub.data.datastore.Settings.wakeWordModelUrl]).
 */
class WakeWordModelManager(
    private val context: Context,
    private val settingsStore: SettingsStore,
) {
    sealed class DownloadState {
        data object Idle : DownloadState()
        data class CopyingFromAssets(val fileIndex: Int, val totalFiles: Int, val fileName: String) : DownloadState()
        data class DownloadingArchive(val progress: Float) : DownloadState()
        data object ExtractingArchive : DownloadState()
        data class Error(val message: String) : DownloadState()
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    // One preparation at a time: the page's switch and buttons may both ask.
    private val mutex = Mutex()

    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()

    val modelDir: File get() = File(context.filesDir, MODEL_DIR)

    /** The model file whose name starts with [prefix] (encoder, decoder, joiner), or null. */
    fun modelFile(prefix: String): File? =
        modelDir.listFiles()?.firstOrNull { it.name.startsWith(prefix) && it.name.endsWith(".onnx") }

    fun isModelReady(): Boolean =
        File(modelDir, TOKENS_FILE).isFile && MODEL_PARTS.all { modelFile(it) != null }

    fun hasBundledAssets(): Boolean =
        runCatching { context.assets.list(ASSET_DIR)?.isNotEmpty() == true }.getOrDefault(false)

    /** Copies the bundled model if there is one, else downloads it; success once the model is ready. */
    suspend fun ensureReady(): Result<Unit> {
        if (isModelReady()) return Result.success(Unit)
        return if (hasBundledAssets()) copyFromAssets() else downloadModel()
    }

    suspend fun copyFromAssets(): Result<Unit> = prepare {
        withContext(Dispatchers.IO) {
            val names = context.assets.list(ASSET_DIR).orEmpty()
            val staging = File(context.filesDir, "$MODEL_DIR.partial").apply { deleteRecursively(); mkdirs() }
            names.forEachIndexed { index, name ->
                _downloadState.value = DownloadState.CopyingFromAssets(index + 1, names.size, name)
                context.assets.open("$ASSET_DIR/$name").use { input ->
                    File(staging, name).outputStream().use { input.copyTo(it) }
                }
            }
            modelDir.deleteRecursively()
            staging.renameTo(modelDir)
        }
    }

    suspend fun downloadModel(): Result<Unit> = prepare {
        _downloadState.value = DownloadState.DownloadingArchive(0f)
        downloadModelArchive(
            client = client,
            url = settingsStore.settingsFlow.first { !it.init }.wakeWordModelUrl,
            cacheDir = context.cacheDir,
            targetDir = modelDir,
            onProgress = { _downloadState.value = DownloadState.DownloadingArchive(it) },
            onExtracting = { _downloadState.value = DownloadState.ExtractingArchive },
        )
    }

    fun deleteModel() {
        modelDir.deleteRecursively()
        _downloadState.value = DownloadState.Idle
    }

    /** Runs [block] under the lock; the state ends Idle when the model came out ready, else Error. */
    private suspend fun prepare(block: suspend () -> Unit): Result<Unit> = mutex.withLock {
        if (isModelReady()) return@withLock Result.success(Unit)
        runCatching { block() }
            .mapCatching { if (!isModelReady()) error("The model files are incomplete") }
            .onSuccess { _downloadState.value = DownloadState.Idle }
            .onFailure {
                Log.e(TAG, "Wake word model preparation failed", it)
                _downloadState.value = DownloadState.Error(it.message ?: it.toString())
            }
    }

    companion object {
        private const val TAG = "WakeWordModelManager"
        const val MODEL_DIR = "wakeword_model"
        const val ASSET_DIR = "wakeword"
        const val TOKENS_FILE = "tokens.txt"
        val MODEL_PARTS = listOf("encoder", "decoder", "joiner")
    }
}
