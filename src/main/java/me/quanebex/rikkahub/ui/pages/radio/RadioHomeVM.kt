/*
 * Backs the radio home screen by turning service and settings streams into StateFlows the UI
 * collects, and by running user actions as coroutines on the IO dispatcher. The channel, liked,
 * draft and assistant lists are shared eagerly, so they hold current values before any collector
 * appears. Every action has the same shape: a runCatching block does the work, success writes a
 * RadioMessage into one shared message slot, and failure goes through showError into the same
 * slot. The UI empties that slot with clearMessage. Published episodes load page by page into a
 * growing list, and the page cursor and exhausted flag are plain fields on the view model.
 */
package me.quanebex.rikkahub.ui.pages.radio

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.radio.EpisodeQuery
import me.quanebex.rikkahub.data.radio.EpisodeSort
import me.quanebex.rikkahub.data.radio.RadioAudioExporter
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.data.radio.RadioServiceException
import me.quanebex.rikkahub.service.media.MediaPlaybackController

class RadioHomeVM(
    private val context: Application,
    private val radioService: RadioService,
    private val mediaPlaybackController: MediaPlaybackController,
    private val settingsStore: SettingsStore,
) : ViewModel() {
    /**
     * Eager sharing starts collecting at construction, so the value is an empty list until the
     * service first emits.
     */
    val channels: StateFlow<List<RadioChannelEntity>> = radioService.observeChannels()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Holds a single pending message, so a new one replaces any message the UI has not yet
     * cleared.
     */
    private val _message = MutableStateFlow<RadioMessage?>(null)
    val message: StateFlow<RadioMessage?> = _message.asStateFlow()

    private val _tab = MutableStateFlow(RadioHomeTab.CHANNELS)
    val tab: StateFlow<RadioHomeTab> = _tab.asStateFlow()

    /**
     * Keys assistants by their id as a string, so callers look them up with string ids; if two
     * assistants share an id, the last one wins.
     */
    val assistantMap: StateFlow<Map<String, Assistant>> = settingsStore.settingsFlow.map { settings ->
        settings.assistants.associateBy { it.id.toString() }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    fun switchTab(tab: RadioHomeTab) {
        _tab.value = tab
    }

    // ====== Liked tab ======
    val likedAscending = MutableStateFlow(false)
    /**
     * Reversing only flips whatever order observeLiked emits, and toggling re-runs combine on the
     * latest list without querying again.
     */
    val likedEpisodes: StateFlow<List<RadioEpisodeEntity>> = combine(
        radioService.observeLiked(),
        likedAscending,
    ) { list, asc ->
        if (asc) list.reversed() else list
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun toggleLikedOrder() {
        likedAscending.value = !likedAscending.value
    }

    // ====== Drafts tab ======
    val draftEpisodes: StateFlow<List<RadioEpisodeEntity>> = radioService.observeDrafts()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Returns the service flow as it is, so each call gets its own flow rather than a shared
     * StateFlow.
     */
    fun observeEpisodeById(id: String): Flow<RadioEpisodeEntity?> {
        return radioService.observeEpisode(id)
    }

    /**
     * Resolves the episode's current audio asset to a file. A missing asset, or a file that is not
     * on disk, throws a RadioServiceException whose text showError displays word for word. The
     * queue item carries the absolute path, the title and an empty last argument.
     */
    fun playEpisodeNext(episode: RadioEpisodeEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val asset = radioService.getCurrentAudioAsset(episode.id)
                    ?: throw RadioServiceException("该节目还没有音频，请先生成音频")
                val file = radioService.resolveAssetFile(asset)
                if (!file.exists()) throw RadioServiceException("音频文件不存在，请重新生成音频")
                MediaPlaybackController.radioEpisode(
                    episode.id,
                    file.absolutePath,
                    episode.title,
                    "",
                )
            }.onSuccess { item ->
                mediaPlaybackController.playNext(item)
                // Only the queue-next path posts a confirmation, while playEpisodeNow stays silent
                // on success.
                _message.value = RadioMessage(context.getString(R.string.radio_toast_queued_next))
            }.onFailure { showError(it) }
        }
    }

    /**
     * Runs the same asset and file checks as playback, with shorter error texts. On success, the
     * label that the exporter returns becomes the message.
     */
    fun exportEpisodeAudio(episode: RadioEpisodeEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val asset = radioService.getCurrentAudioAsset(episode.id)
                    ?: throw RadioServiceException("该节目还没有音频")
                val file = radioService.resolveAssetFile(asset)
                if (!file.exists()) throw RadioServiceException("音频文件不存在")
                RadioAudioExporter.exportToPublicDownloads(context, file, episode.title)
            }.onSuccess { outputLabel ->
                _message.value = RadioMessage(outputLabel)
            }.onFailure { showError(it) }
        }
    }

    fun toggleEpisodeLiked(episode: RadioEpisodeEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                // Flips the flag against the passed snapshot: liked == 1 sets false, and any other
                // value sets true.
                radioService.setEpisodeLiked(episode.id, episode.liked != 1)
            }.onSuccess {
                // The message also reads the snapshot taken before the toggle, so liked == 1 shows
                // the unliked text and any other value shows the liked text.
                _message.value = RadioMessage(
                    context.getString(
                        if (episode.liked == 1) R.string.radio_toast_unliked
                        else R.string.radio_toast_liked
                    )
                )
            }.onFailure { showError(it) }
        }
    }

    /**
     * Same lookup as playEpisodeNext, but the item goes to playNextNow and success posts no
     * message.
     */
    fun playEpisodeNow(episode: RadioEpisodeEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val asset = radioService.getCurrentAudioAsset(episode.id)
                    ?: throw RadioServiceException("该节目还没有音频，请先生成音频")
                val file = radioService.resolveAssetFile(asset)
                if (!file.exists()) throw RadioServiceException("音频文件不存在，请重新生成音频")
                MediaPlaybackController.radioEpisode(
                    episode.id,
                    file.absolutePath,
                    episode.title,
                    "",
                )
            }.onSuccess { item ->
                mediaPlaybackController.playNextNow(item)
            }.onFailure { showError(it) }
        }
    }

    fun clearMessage() {
        _message.value = null
    }

    fun createChannel(name: String, description: String, systemPrompt: String) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                // Passes "user" as the last argument, and the success message shows the name of
                // the channel the service returned.
                radioService.createChannel(name, description, systemPrompt, "user")
            }.onSuccess { channel ->
                _message.value = RadioMessage(context.getString(R.string.radio_toast_channel_created, channel.name))
            }.onFailure { showError(it) }
        }
    }

    fun updateChannel(channelId: String, name: String, description: String, systemPrompt: String) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                radioService.updateChannel(channelId, name, description, systemPrompt)
            }.onSuccess {
                _message.value = RadioMessage(context.getString(R.string.radio_toast_channel_updated))
            }.onFailure { showError(it) }
        }
    }

    fun deleteChannel(channelId: String, deleteEpisodes: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                // The count the service returns picks the message: a count of 3 gives the text
                // that names 3 episodes, and 0 gives the plain deleted text.
                radioService.deleteChannel(channelId, "user", "user", deleteEpisodes)
            }.onSuccess { count ->
                _message.value = RadioMessage(
                    if (count > 0) "栏目已删除（连同 $count 期节目）" else "栏目已删除"
                )
            }.onFailure { showError(it) }
        }
    }

    // ====== All episodes tab (paginated) ======
    private val allPageSize = 20
    /**
     * Index of the next page to request; it only advances after a non-empty page.
     */
    private var allPage = 0
    /**
     * Set once a page comes back shorter than allPageSize; after that, loadMoreAllEpisodes returns
     * without querying.
     */
    private var allExhausted = false
    private var allLoadJob: Job? = null
    private val _allEpisodes = MutableStateFlow<List<RadioEpisodeEntity>>(emptyList())
    val allEpisodes: StateFlow<List<RadioEpisodeEntity>> = _allEpisodes.asStateFlow()
    val allEpisodesExhausted = MutableStateFlow(false)
    val allAscending = MutableStateFlow(false)
    /**
     * Reverses the whole accumulated list when ascending, not each page separately.
     */
    val allEpisodesSorted: StateFlow<List<RadioEpisodeEntity>> = combine(
        _allEpisodes, allAscending
    ) { list, asc ->
        if (asc) list.reversed() else list
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Comes after the paging fields because Kotlin runs initializers in textual order, so they are
     * set before this first load reads them.
     */
    init {
        loadMoreAllEpisodes()
    }

    fun toggleAllOrder() {
        allAscending.value = !allAscending.value
    }

    /**
     * Fetches published episodes, newest created first, one page at a time. With a page size of
     * 20, a full page advances allPage from 0 to 1 and keeps loading open. A page of 7 sets
     * exhausted. An empty page sets exhausted without advancing. A failed query changes no state
     * and posts no message.
     */
    fun loadMoreAllEpisodes() {
        if (allExhausted || allLoadJob?.isActive == true) return
        allLoadJob = viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                radioService.queryEpisodes(
                    EpisodeQuery(
                        status = "PUBLISHED",
                        sortBy = EpisodeSort.CREATED_DESC,
                        page = allPage,
                        pageSize = allPageSize,
                    )
                )
            }.onSuccess { newEpisodes ->
                val existingIds = _allEpisodes.value.mapTo(HashSet()) { it.id }
                // Drops episodes whose id is already loaded, so an episode returned again on a
                // later page is listed only once.
                val deduped = newEpisodes.filter { it.id !in existingIds }
                _allEpisodes.value = _allEpisodes.value + deduped
                // Judges exhaustion on the raw page size, before deduplication.
                allExhausted = newEpisodes.size < allPageSize
                allEpisodesExhausted.value = allExhausted
                if (newEpisodes.isNotEmpty()) allPage++
            }
        }
    }

    /**
     * A RadioServiceException's message is shown as it is. Any other throwable, or one with a null
     * message, gets a generic prefixed text built from its message or, failing that, its class's
     * simple name. The true flag marks the message as an error.
     */
    private fun showError(e: Throwable) {
        val msg = (e as? RadioServiceException)?.message
            ?: "操作失败：${e.message ?: e.javaClass.simpleName}"
        _message.value = RadioMessage(msg, true)
    }

    /**
     * Lists the tabs the home screen can select; tab starts at CHANNELS.
     */
    enum class RadioHomeTab {
        CHANNELS,
        LIKED,
        DRAFTS,
    }
}
