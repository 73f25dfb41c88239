/*
 * Presents one radio episode to the UI and runs the actions on it. The episode row and its audio
 * assets come from RadioService flows, turned into StateFlows that start eagerly in
 * viewModelScope, so the action methods can read `.value` synchronously. currentAsset and
 * backupAsset pick assets out of that list by status, and playback narrows the shared media
 * controller state down to this episode. Actions either call the media controller directly or run
 * RadioService calls on IO, and report results through the single message flow, which the UI
 * resets with clearMessage. RadioService keeps generation progress and errors keyed by episode id,
 * and this class only reads and clears them.
 */
package me.quanebex.rikkahub.ui.pages.radio

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.radio.RadioAudioExporter
import me.quanebex.rikkahub.data.radio.RadioAudioGenerator
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.data.radio.RadioServiceException
import me.quanebex.rikkahub.service.media.MediaPlaybackController
import me.quanebex.rikkahub.service.media.PlaybackSourceType

class RadioEpisodeVM(
    private val episodeId: String,
    private val context: Application,
    private val radioService: RadioService,
    private val mediaPlaybackController: MediaPlaybackController,
    private val settingsStore: SettingsStore,
) : ViewModel() {
    /**
     * Starts as null, so episode.value stays null until the first emission; togglePlay and
     * toggleLiked return early during that window.
     */
    val episode: StateFlow<RadioEpisodeEntity?> = radioService
        .observeEpisode(episodeId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val assets: StateFlow<List<RadioAudioAssetEntity>> = radioService
        .observeAssets(episodeId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * When several assets share the CURRENT status, only the first in list order is used. An empty
     * list yields null, which makes togglePlay do nothing and exportAudio report that there is
     * nothing to export.
     */
    val currentAsset: StateFlow<RadioAudioAssetEntity?> = assets
        .map { it.firstOrNull { asset -> asset.status == "CURRENT" } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val backupAsset: StateFlow<RadioAudioAssetEntity?> = assets
        .map { it.firstOrNull { asset -> asset.status == "BACKUP" } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Only reports playback state while this episode is the item being played.
    val playback: StateFlow<MediaPlaybackStateUi?> = mediaPlaybackController
        .state
        .map { state ->
            val current = state.currentItem
            // Matching the id alone is not enough: the source type must also be RADIO_EPISODE, so
            // an item of another source type with the same id string yields null.
            if (current?.sourceType == PlaybackSourceType.RADIO_EPISODE && current.id == episodeId) {
                MediaPlaybackStateUi(
                    isPlaying = state.isPlaying,
                    positionMs = state.positionMs,
                    durationMs = state.durationMs,
                )
            } else {
                null
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Holds a single slot, so a new message replaces an unread one instead of queueing. The second
     * RadioMessage argument is passed as true for failures and missing files.
     */
    private val _message = MutableStateFlow<RadioMessage?>(null)
    val message: StateFlow<RadioMessage?> = _message.asStateFlow()

    private val _generating = MutableStateFlow(false)
    /**
     * True while RadioService lists this id among the episodes it is generating; the service alone
     * drives this value.
     */
    val generating: StateFlow<Boolean> = radioService.generatingEpisodes
        .map { it.contains(episodeId) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * Reads this episode's entry from the service-wide error map; null when there is no entry.
     */
    val generationError: StateFlow<String?> = radioService.generationErrors
        .map { it[episodeId] }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun clearMessage() {
        _message.value = null
    }

    fun togglePlay() {
        // The asset row alone does not prove the file is on disk, so a missing file produces a
        // message asking to regenerate instead of starting playback.
        val asset = currentAsset.value ?: return
        val file = RadioAudioGenerator.resolveAudioFile(context, asset.filePath)
        if (!file.exists()) {
            _message.value = RadioMessage(context.getString(R.string.radio_toast_audio_missing_regen), true)
            return
        }
        val current = mediaPlaybackController.state.value.currentItem
        // When this episode is already the loaded item, only play/pause is toggled and the
        // position is kept. Otherwise a new radio item is built from the absolute file path.
        if (current?.sourceType == PlaybackSourceType.RADIO_EPISODE && current.id == episodeId) {
            mediaPlaybackController.togglePlayPause()
        } else {
            val ep = episode.value ?: return
            mediaPlaybackController.playSingleItem(
                MediaPlaybackController.radioEpisode(
                    id = ep.id,
                    filePath = file.absolutePath,
                    title = ep.title,
                    channelName = "",
                )
            )
        }
    }

    /**
     * Ignored when a different item is loaded, so a seek from this screen never moves another
     * item's position.
     */
    fun seekTo(positionMs: Long) {
        val current = mediaPlaybackController.state.value.currentItem
        if (current?.sourceType == PlaybackSourceType.RADIO_EPISODE && current.id == episodeId) {
            mediaPlaybackController.seekTo(positionMs)
        }
    }

    fun generateAudio() {
        if (generating.value) return
        val creatorAgentId = episode.value?.creatorAgentId
        // The creator id must parse as a Uuid and match a stored assistant; a missing or
        // unparsable id leaves voiceAssistant null.
        val voiceAssistant = creatorAgentId?.let { idString ->
            val assistantId = runCatching { Uuid.parse(idString) }.getOrNull()
            assistantId?.let { getAssistantById(settingsStore.settingsFlow.value, it) }
        }
        val voiceProviderId = voiceAssistant?.voiceProviderId
        // Voice settings are keyed by the provider id's string form, so if the provider id's
        // string is "p1", the voice is voiceSettings["p1"]. Without a provider, both values reach
        // the service as null.
        val voiceId = voiceAssistant?.voiceProviderId?.let { voiceAssistant.voiceSettings[it.toString()] }
        radioService.requestAudioGeneration(
            episodeId = episodeId,
            voiceProviderId = voiceProviderId,
            voiceId = voiceId,
        )
    }

    fun cancelAudioGeneration() {
        radioService.cancelAudioGeneration(episodeId)
    }

    fun clearGenerationError() {
        radioService.clearGenerationError(episodeId)
    }

    /**
     * Runs on IO, and failures become messages through showError instead of propagating out of the
     * coroutine.
     */
    fun restoreBackup() {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { radioService.restoreBackupAudio(episodeId) }
                .onSuccess {
                    _message.value = RadioMessage(context.getString(R.string.radio_toast_backup_restored))
                }
                .onFailure { showError(it) }
        }
    }

    fun publish() {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { radioService.publishEpisode(episodeId) }
                .onSuccess {
                    _message.value = RadioMessage(context.getString(R.string.radio_toast_published))
                }
                .onFailure { showError(it) }
        }
    }

    fun updateTitle(title: String) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { radioService.updateEpisodeTitle(episodeId, title) }
                .onSuccess {
                    _message.value = RadioMessage(context.getString(R.string.radio_toast_title_updated))
                }
                .onFailure { showError(it) }
        }
    }

    fun exportAudio() {
        val asset = currentAsset.value
        if (asset == null) {
            _message.value = RadioMessage(context.getString(R.string.radio_toast_no_audio_export), true)
            return
        }
        // Existence is checked on the main thread before launching, so a missing file is reported
        // without starting the export.
        val file = radioService.resolveAssetFile(asset)
        if (!file.exists()) {
            _message.value = RadioMessage(context.getString(R.string.radio_toast_audio_missing), true)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Uses "episode" as the export title if the episode row has not loaded. On success,
            // the exporter's returned string is shown as the message.
            val title = episode.value?.title ?: "episode"
            val result = runCatching { RadioAudioExporter.exportToPublicDownloads(context, file, title) }
            val text = result.fold(
                onSuccess = { it },
                onFailure = { "导出失败：${it.message ?: it.javaClass.simpleName}" },
            )
            _message.value = RadioMessage(text)
        }
    }

    fun toggleLiked() {
        val target = episode.value ?: return
        // liked is stored as an Int, and any value other than 1 counts as not liked: 0 gives next
        // = true, 1 gives next = false. It is computed from the snapshot taken before the launch.
        val next = target.liked != 1
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { radioService.setEpisodeLiked(episodeId, next) }
                .onFailure { showError(it) }
        }
    }

    /**
     * A RadioServiceException is shown with its own message. Any other throwable, or a service
     * exception whose message is null, gets the prefixed fallback built from the message or the
     * class name.
     */
    private fun showError(e: Throwable) {
        val text = (e as? RadioServiceException)?.message
            ?: "操作失败：${e.message ?: e.javaClass.simpleName}"
        _message.value = RadioMessage(text, true)
    }

    /**
     * Plain snapshot of the controller's playing flag, position and duration, produced only while
     * this episode is the loaded item.
     */
    data class MediaPlaybackStateUi(
        val isPlaying: Boolean,
        val positionMs: Long,
        val durationMs: Long,
    )
}
