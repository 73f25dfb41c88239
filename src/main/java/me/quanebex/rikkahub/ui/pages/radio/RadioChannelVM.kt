/*
 * Backs the screen for a single radio channel. It exposes the channel, its episodes and an
 * assistant lookup as eagerly started StateFlows, and runs user actions (queue, play now, like,
 * export, play all) on the IO dispatcher. Each action resolves an episode's current audio asset to
 * a file before handing a playback item to MediaPlaybackController. Every outcome, whether success
 * or failure, is reported through the single message flow, which the UI reads and then clears.
 */
package me.quanebex.rikkahub.ui.pages.radio

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.radio.RadioAudioExporter
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.data.radio.RadioServiceException
import me.quanebex.rikkahub.service.media.MediaPlaybackController

class RadioChannelVM(
    private val channelId: String,
    private val context: Application,
    private val radioService: RadioService,
    private val mediaPlaybackController: MediaPlaybackController,
    settingsStore: SettingsStore,
) : ViewModel() {

    /**
     * Holds null until the first emission. Playback items take the channel name from it, falling
     * back to an empty string while it is still null.
     */
    val channel = radioService.observeChannel(channelId).stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Keyed by the assistant id converted to a string, so lookups must use string ids.
     */
    val assistantMap = settingsStore.settingsFlow
        .map { settings -> settings.assistants.associateBy { it.id.toString() } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /**
     * Starts as an empty list. playAllPublished reads only whatever snapshot is current when it
     * runs.
     */
    val episodes = radioService.observeChannelEpisodes(channelId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Holds at most one pending message, and each new message overwrites any unread one.
     */
    private val _message = MutableStateFlow<RadioMessage?>(null)
    val message: StateFlow<RadioMessage?> = _message.asStateFlow()

    fun clearMessage() {
        _message.value = null
    }

    /**
     * Adds the episode to the queue after the current item. A missing asset or missing file throws
     * RadioServiceException, which runCatching catches and passes to showError.
     */
    fun playEpisodeNext(episode: RadioEpisodeEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val asset = radioService.getCurrentAudioAsset(episode.id)
                    ?: throw RadioServiceException("该节目还没有音频，请先生成音频")
                val file = radioService.resolveAssetFile(asset)
                if (!file.exists()) throw RadioServiceException("音频文件不存在，请重新生成音频")
                MediaPlaybackController.radioEpisode(episode.id, file.absolutePath, episode.title, channel.value?.name ?: "")
            }.onSuccess {
                mediaPlaybackController.playNext(it)
                _message.value = RadioMessage(context.getString(R.string.radio_toast_queued_next))
            }.onFailure { showError(it) }
        }
    }

    /**
     * liked is stored as an int where 1 means liked, so the new value is its inverse. The toast is
     * picked from the old snapshot: an episode with liked == 1 gets the "unliked" toast.
     */
    fun toggleEpisodeLiked(episode: RadioEpisodeEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                radioService.setEpisodeLiked(episode.id, episode.liked != 1)
            }.onSuccess {
                _message.value = RadioMessage(
                    context.getString(
                        if (episode.liked == 1) R.string.radio_toast_unliked else R.string.radio_toast_liked
                    )
                )
            }.onFailure { showError(it) }
        }
    }

    /**
     * Uses the same resolution steps as playEpisodeNext but calls playNextNow. Success posts no
     * message, because playback itself is the feedback.
     */
    fun playEpisodeNow(episode: RadioEpisodeEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val asset = radioService.getCurrentAudioAsset(episode.id)
                    ?: throw RadioServiceException("该节目还没有音频，请先生成音频")
                val file = radioService.resolveAssetFile(asset)
                if (!file.exists()) throw RadioServiceException("音频文件不存在，请重新生成音频")
                MediaPlaybackController.radioEpisode(episode.id, file.absolutePath, episode.title, channel.value?.name ?: "")
            }.onSuccess {
                mediaPlaybackController.playNextNow(it)
            }.onFailure { showError(it) }
        }
    }

    fun exportEpisodeAudio(episode: RadioEpisodeEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val asset = radioService.getCurrentAudioAsset(episode.id)
                    ?: throw RadioServiceException("该节目还没有音频")
                val file = radioService.resolveAssetFile(asset)
                if (!file.exists()) throw RadioServiceException("音频文件不存在")
                // The string returned by the exporter becomes the success message text.
                RadioAudioExporter.exportToPublicDownloads(context, file, episode.title)
            }.onSuccess {
                _message.value = RadioMessage(it)
            }.onFailure { showError(it) }
        }
    }

    /**
     * Plays only PUBLISHED episodes, oldest first by createdAt. Episodes with no asset or a
     * missing file are skipped silently. For example, three published episodes with one file gone
     * queue two items.
     */
    fun playAllPublished() {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val items = episodes.value
                    .filter { it.status == "PUBLISHED" }
                    .sortedBy { it.createdAt }
                    .mapNotNull { episode ->
                        val asset = radioService.getCurrentAudioAsset(episode.id) ?: return@mapNotNull null
                        val file = radioService.resolveAssetFile(asset)
                        if (!file.exists()) return@mapNotNull null
                        MediaPlaybackController.radioEpisode(episode.id, file.absolutePath, episode.title, channel.value?.name ?: "")
                    }
                // An empty result becomes null, so onSuccess shows the "no playable" toast instead
                // of starting an empty playlist.
                items.ifEmpty { null }
            }.onSuccess { items ->
                if (items == null) {
                    _message.value = RadioMessage(context.getString(R.string.radio_toast_no_playable))
                } else {
                    mediaPlaybackController.playEpisodes(items)
                }
            }.onFailure { showError(it) }
        }
    }

    /**
     * A RadioServiceException shows its message as is. Any other error gets a prefixed text,
     * falling back to the class simple name when its message is null.
     */
    private fun showError(error: Throwable) {
        _message.value = RadioMessage(
            text = (error as? RadioServiceException)?.message
                ?: "操作失败：${error.message ?: error.javaClass.simpleName}",
            isError = true,
        )
    }
}
