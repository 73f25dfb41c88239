/*
 * Image generation: the prompt goes to the chosen model's provider, each picture it returns is
 * written under filesDir/images and kept in GenMediaRepository, which the gallery lists.
 */
package me.quanebex.rikkahub.ui.pages.imggen

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.ai.provider.ImageGenerationParams
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.core.data.db.entity.GenMediaEntity
import me.quanebex.rikkahub.core.data.db.repository.GenMediaRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider

class ImageGenVM(
    private val app: Application,
    private val providerManager: ProviderManager,
    private val settingsStore: SettingsStore,
    private val genMediaRepository: GenMediaRepository,
) : ViewModel() {
    private val _media = MutableStateFlow<List<GenMediaEntity>>(emptyList())
    /** The kept pictures, newest first. */
    val media: StateFlow<List<GenMediaEntity>> = _media.asStateFlow()

    private val _modelId = MutableStateFlow<Uuid?>(null)
    val modelId: StateFlow<Uuid?> = _modelId.asStateFlow()

    private val _count = MutableStateFlow(1)
    val count: StateFlow<Int> = _count.asStateFlow()

    private val _generating = MutableStateFlow(false)
    val generating: StateFlow<Boolean> = _generating.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private var job: Job? = null

    init {
        refresh()
    }

    private fun refresh() {
        viewModelScope.launch { _media.value = genMediaRepository.getAllMedia() }
    }

    fun selectModel(model: Model) {
        _modelId.value = model.id
    }

    fun setCount(count: Int) {
        _count.value = count
    }

    fun generate(prompt: String) {
        val settings = settingsStore.settingsFlow.value
        val model = _modelId.value?.let { settings.findModelById(it) } ?: return
        val providerSetting = model.findProvider(settings.providers) ?: return
        _error.value = null
        _generating.value = true
        job = viewModelScope.launch {
            runCatching {
                generateAndKeepImages(app, providerManager, genMediaRepository, model, providerSetting, prompt, _count.value)
            }.onFailure {
                if (it is CancellationException) throw it
                _error.value = it.message ?: it.javaClass.simpleName
            }
            _generating.value = false
            refresh()
        }
    }

    fun cancel() {
        job?.cancel()
        _generating.value = false
    }

    /** Copies the picture into the device's pictures (MediaStore); false when that fails. */
    suspend fun saveToGallery(media: GenMediaEntity): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, File(media.path).name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            }
            File(media.path).inputStream().use { input ->
                val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                app.contentResolver.openOutputStream(uri)!!.use { input.copyTo(it) }
            }
        }.isSuccess
    }

    fun delete(media: GenMediaEntity) {
        viewModelScope.launch {
            genMediaRepository.delete(media.id)
            withContext(Dispatchers.IO) { File(media.path).delete() }
            refresh()
        }
    }
}

/**
 * Makes [count] pictures of [prompt] with [model] through its provider, writes each under
 * filesDir/images and keeps it in [genMediaRepository]; gives the kept records. The page and the
 * assistant's image generation tool both make pictures this way.
 */
suspend fun generateAndKeepImages(
    app: Context,
    providerManager: ProviderManager,
    genMediaRepository: GenMediaRepository,
    model: Model,
    providerSetting: ProviderSetting,
    prompt: String,
    count: Int,
): List<GenMediaEntity> {
    val images = providerManager.getProviderByType(providerSetting)
        .generateImage(providerSetting, ImageGenerationParams(model = model, prompt = prompt, numOfImages = count))
    return withContext(Dispatchers.IO) {
        val dir = File(app.filesDir, "images").apply { mkdirs() }
        images.map { image ->
            val file = File(dir, "${Uuid.random()}.png")
            file.writeBytes(Base64.decode(image.data, Base64.DEFAULT))
            GenMediaEntity(path = file.absolutePath, modelId = model.modelId, prompt = prompt, createAt = System.currentTimeMillis())
                .also { genMediaRepository.insert(it) }
        }
    }
}
