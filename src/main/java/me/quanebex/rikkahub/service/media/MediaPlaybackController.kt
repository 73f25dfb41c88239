/*
 * Wraps a Media3 MediaController bound to MediaPlaybackService and exposes playback, queue, speed,
 * play-mode and sleep-timer controls, mirroring the player into StateFlows. Each public action
 * launches on a main-thread scope and waits for the controller through awaitController, so calls
 * made before the connection finishes are held for up to three seconds and then dropped.
 * itemRegistry maps media IDs back to PlaybackItem, and syncStateFromPlayer uses it to rebuild
 * currentItem and queue from the player's media IDs. Player.Listener callbacks and a 50 ms
 * position ticker keep the state current, and the RadioPlaybackHook overrides follow episode
 * renames, deletions and audio replacement.
 */
package me.quanebex.rikkahub.service.media

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.MoreExecutors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity
import me.quanebex.rikkahub.data.radio.RadioAudioGenerator
import me.quanebex.rikkahub.data.radio.RadioPlaybackHook

class MediaPlaybackController(
    private val context: Context,
) : RadioPlaybackHook {
    companion object {
        private const val TAG = "MediaPlaybackController"
        /**
         * Interval of the position ticker, so positionMs in state is refreshed about 20 times a
         * second while playing.
         */
        private const val POSITION_TICK_MS = 50L
        const val SEEK_BACK_MS = 15_000L
        const val SEEK_FORWARD_MS = 30_000L
        /**
         * setSpeed clamps requested speeds to the range MIN_SPEED..MAX_SPEED.
         */
        const val MIN_SPEED = 0.5f
        const val MAX_SPEED = 3f
        /**
         * Minute values for setSleepTimer; 0 cancels any running countdown and keeps the
         * end-of-episode flag.
         */
        val SLEEP_TIMER_OPTIONS = listOf(0, 15, 30, 60, 90)

        fun radioEpisode(id: String, filePath: String, title: String, channelName: String): PlaybackItem {
            val isWav = filePath.endsWith(".wav", ignoreCase = true)
            return PlaybackItem(
                sourceType = PlaybackSourceType.RADIO_EPISODE,
                id = id,
                uri = Uri.parse("file://$filePath"),
                title = title,
                subtitle = channelName,
                mimeType = if (isWav) "audio/wav" else "audio/mp4",
            )
        }

        fun callRecording(id: String, filePath: String, title: String, subtitle: String): PlaybackItem {
            val isWav = filePath.endsWith(".wav", ignoreCase = true)
            return PlaybackItem(
                sourceType = PlaybackSourceType.CALL_RECORDING,
                id = id,
                uri = Uri.parse(if (filePath.startsWith("/")) "file://$filePath" else filePath),
                title = title,
                subtitle = subtitle,
                mimeType = if (isWav) "audio/wav" else "audio/mp4",
            )
        }

        /**
         * The activity class is looked up by name at runtime, so Class.forName throws if it is
         * absent. SINGLE_TOP plus CLEAR_TOP brings an existing instance forward instead of
         * stacking a new one, and the extra target_screen=radio_player goes with it.
         */
        fun sessionActivityIntent(context: Context): Intent {
            return Intent(context, Class.forName("me.quanebex.rikkahub.RouteActivity")).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("target_screen", "radio_player")
            }
        }
    }

    /**
     * Main.immediate keeps every mutation of controller, connecting, itemRegistry and the jobs on
     * the main thread, so no locking is used; SupervisorJob stops one failed launch from
     * cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var controller: MediaController? = null
    /**
     * True while buildAsync is pending, so repeated ensureController calls don't start a second
     * connection.
     */
    private var connecting = false

    private val _state = MutableStateFlow(MediaPlaybackState())
    val state: StateFlow<MediaPlaybackState> = _state.asStateFlow()

    private val _sleepTimer = MutableStateFlow(SleepTimerState())
    val sleepTimer: StateFlow<SleepTimerState> = _sleepTimer.asStateFlow()

    /**
     * When true, the next item transition that is not a repeat resets the speed to 1x and clears
     * this flag.
     */
    private val _speedOnlyCurrent = MutableStateFlow(false)
    val speedOnlyCurrent: StateFlow<Boolean> = _speedOnlyCurrent.asStateFlow()

    private var positionTicker: Job? = null
    private var sleepTimerJob: Job? = null
    /**
     * Keyed by id alone, which is also the MediaItem mediaId, so PlaybackItems can be found again
     * from player indices.
     */
    private val itemRegistry = mutableMapOf<String, PlaybackItem>()

    init {
        // Connection starts as soon as the controller is constructed, so the first playback call
        // usually finds it ready.
        connect()
    }

    // ==================== Controller connection ====================

    private fun connect() {
        if (controller != null || connecting) return
        connecting = true
        val token = SessionToken(context, ComponentName(context, MediaPlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        // On success the controller gets REPEAT_MODE_ALL, which syncStateFromPlayer reports as
        // LIST_LOOP, then the listener is attached and state and ticker are initialised. On
        // failure connecting is reset so a later ensureController call retries.
        future.addListener({
            try {
                controller = future.get()
                connecting = false
                controller?.apply {
                    repeatMode = Player.REPEAT_MODE_ALL
                    addListener(playerListener)
                }
                syncStateFromPlayer()
                startOrStopTicker()
                Log.d(TAG, "MediaController connected")
            } catch (e: Exception) {
                connecting = false
                Log.e(TAG, "MediaController connect failed", e)
            }
        }, MoreExecutors.directExecutor())
    }

    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _state.update { it.copy(isPlaying = isPlaying) }
            startOrStopTicker()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Buffering is counted as ready, so isReady only goes false for idle and ended.
            val isReady = playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING
            // An unknown duration comes back as a non-positive value and is stored as 0.
            _state.update { it.copy(isReady = isReady, durationMs = controller?.duration?.takeIf { d -> d > 0 } ?: 0) }
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Only automatic transitions, where an item finished on its own, trigger the
            // end-of-episode pause; manual skips don't. The new item is paused at its start, and
            // the replaced state has endOfEpisode cleared and triggered set.
            if (_sleepTimer.value.endOfEpisode &&
                (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO ||
                    reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT)
            ) {
                controller?.pause()
                _sleepTimer.value = SleepTimerState(triggered = true)
            }
            // Repeat transitions are excluded so REPEAT_ONE looping keeps the one-off speed on the
            // same item.
            if (_speedOnlyCurrent.value &&
                reason != Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT
            ) {
                controller?.setPlaybackSpeed(1f)
                _speedOnlyCurrent.value = false
            }
            syncStateFromPlayer()
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            _state.update { it.copy(speed = playbackParameters.speed) }
        }
    }

    // ==================== Playback controls ====================

    fun playEpisodes(items: List<PlaybackItem>, startIndex: Int = 0) {
        // An empty list is ignored and leaves the current queue intact.
        if (items.isEmpty()) return
        scope.launch {
            val c = awaitController() ?: return@launch
            // The whole queue is replaced, so old registry entries are discarded first.
            itemRegistry.clear()
            items.forEach { itemRegistry[it.id] = it }
            val mediaItems = items.map { it.toMediaItem() }
            // startIndex is clamped: 5 with three items becomes 2, and -1 becomes 0.
            c.setMediaItems(mediaItems, startIndex.coerceIn(0, items.lastIndex), 0L)
            c.prepare()
            c.play()
        }
    }

    fun playSingleItem(item: PlaybackItem) = playEpisodes(listOf(item), 0)

    /**
     * Queues an item right after the current one without switching to it. An empty queue starts it
     * at once, and an item whose id is already queued is left alone.
     */
    fun playNext(item: PlaybackItem) {
        scope.launch {
            val c = awaitController() ?: return@launch
            if (c.mediaItemCount == 0) {
                // Empty queue — initialize like playSingleItem
                itemRegistry.clear()
                itemRegistry[item.id] = item
                c.setMediaItems(listOf(item.toMediaItem()))
                c.prepare()
                c.play()
            } else if (findMediaItemIndex(c, item.id) >= 0) {
                // Already in queue — do nothing
            } else {
                // With the current item at index 1 of 3, the new item lands at index 2.
                val insertAt = (c.currentMediaItemIndex + 1).coerceAtMost(c.mediaItemCount)
                itemRegistry[item.id] = item
                c.addMediaItems(insertAt, listOf(item.toMediaItem()))
                // Adding items fires no transition callback, so the queue in state is refreshed
                // here.
                syncStateFromPlayer()
            }
        }
    }

    fun removeItem(sourceType: PlaybackSourceType, id: String) {
        scope.launch {
            val c = awaitController() ?: return@launch
            // Captured before removal, because removing the current item can change isPlaying.
            val wasPlaying = c.isPlaying
            val wasCurrent = _state.value.currentItem?.sourceType == sourceType && _state.value.currentItem?.id == id
            val idx = findMediaItemIndex(c, id)
            if (idx < 0) return@launch
            itemRegistry.remove(id)
            c.removeMediaItem(idx)
            if (wasCurrent) {
                if (c.mediaItemCount > 0) {
                    // If the current item was removed during playback, playback resumes on
                    // whatever item the player moved to; an emptied queue is stopped instead.
                    if (wasPlaying && !c.isPlaying) c.play()
                } else {
                    c.stop()
                }
            }
            syncStateFromPlayer()
        }
    }

    fun togglePlayPause() {
        scope.launch {
            val c = awaitController() ?: return@launch
            if (c.isPlaying) c.pause() else c.play()
        }
    }

    fun pause() {
        scope.launch { awaitController()?.pause() }
    }

    fun stop() {
        scope.launch { awaitController()?.stop() }
    }

    fun seekTo(positionMs: Long) {
        scope.launch { awaitController()?.seekTo(positionMs.coerceAtLeast(0)) }
    }

    fun seekBy(offsetMs: Long) {
        scope.launch {
            val c = awaitController() ?: return@launch
            // Without a known duration only the lower bound applies: at 10 s, an offset of -15000
            // seeks to 0.
            val dur = c.duration.takeIf { it > 0 }
            val target = c.currentPosition + offsetMs
            c.seekTo(if (dur != null) target.coerceIn(0, dur) else target.coerceAtLeast(0))
        }
    }

    fun setSpeed(speed: Float) {
        scope.launch {
            val c = awaitController() ?: return@launch
            // 4f becomes 3f and 0.2f becomes 0.5f; state is updated at once rather than waiting
            // for onPlaybackParametersChanged.
            val clamped = speed.coerceIn(MIN_SPEED, MAX_SPEED)
            c.setPlaybackSpeed(clamped)
            _state.update { it.copy(speed = clamped) }
        }
    }

    fun setSpeedOnlyCurrent(onlyCurrent: Boolean) {
        // Only sets the flag; the speed itself is unchanged until the next transition.
        _speedOnlyCurrent.value = onlyCurrent
    }

    fun setPlayMode(mode: PlaybackMode) {
        scope.launch {
            val c = awaitController() ?: return@launch
            when (mode) {
                // SEQUENTIAL and SHUFFLE both turn repeat off, so a shuffled queue ends after its
                // last item.
                PlaybackMode.SEQUENTIAL -> { c.repeatMode = Player.REPEAT_MODE_OFF; c.shuffleModeEnabled = false }
                PlaybackMode.LIST_LOOP -> { c.repeatMode = Player.REPEAT_MODE_ALL; c.shuffleModeEnabled = false }
                PlaybackMode.REPEAT_ONE -> { c.repeatMode = Player.REPEAT_MODE_ONE; c.shuffleModeEnabled = false }
                PlaybackMode.SHUFFLE -> { c.repeatMode = Player.REPEAT_MODE_OFF; c.shuffleModeEnabled = true }
            }
            _state.update { it.copy(playMode = mode) }
        }
    }

    fun cyclePlayMode() {
        // Cycles LIST_LOOP, REPEAT_ONE, SHUFFLE, SEQUENTIAL, then back to LIST_LOOP.
        val next = when (_state.value.playMode) {
            PlaybackMode.LIST_LOOP -> PlaybackMode.REPEAT_ONE
            PlaybackMode.REPEAT_ONE -> PlaybackMode.SHUFFLE
            PlaybackMode.SHUFFLE -> PlaybackMode.SEQUENTIAL
            PlaybackMode.SEQUENTIAL -> PlaybackMode.LIST_LOOP
        }
        setPlayMode(next)
    }

    fun seekToPrevious() {
        scope.launch { awaitController()?.seekToPreviousMediaItem() }
    }

    fun seekToNext() {
        scope.launch { awaitController()?.seekToNextMediaItem() }
    }

    fun seekToQueueItem(index: Int) {
        scope.launch {
            val c = awaitController() ?: return@launch
            // Out-of-range indices are ignored, and playback starts from 0 ms of the chosen item.
            if (index in 0 until c.mediaItemCount) {
                c.seekTo(index, 0L)
                c.play()
            }
        }
    }

    fun setSleepTimer(minutes: Int) {
        scope.launch {
            // Any running countdown is cancelled before a new one starts, so only one
            // sleepTimerJob exists at a time.
            sleepTimerJob?.cancel()
            sleepTimerJob = null
            if (minutes <= 0) {
                _sleepTimer.value = SleepTimerState(endOfEpisode = _sleepTimer.value.endOfEpisode)
                return@launch
            }
            // A minute-based timer replaces state, which clears endOfEpisode.
            _sleepTimer.value = SleepTimerState(minutes = minutes)
            sleepTimerJob = scope.launch {
                // 15 minutes gives 900 one-second steps, each publishing the new remainingSeconds.
                var remaining = minutes * 60
                while (remaining > 0) {
                    delay(1000)
                    remaining--
                    if (_sleepTimer.value.minutes == 0) return@launch
                    _sleepTimer.value = _sleepTimer.value.copy(remainingSeconds = remaining)
                }
                // Reads controller directly rather than awaiting it; when none is connected
                // nothing is paused, but triggered is still set.
                controller?.pause()
                _sleepTimer.value = SleepTimerState(triggered = true)
            }
        }
    }

    fun setSleepTimerEndOfEpisode(enabled: Boolean) {
        scope.launch {
            sleepTimerJob?.cancel()
            sleepTimerJob = null
            // Cancels any minute countdown. Enabling keeps the current triggered value, and
            // disabling clears it.
            _sleepTimer.value = SleepTimerState(endOfEpisode = enabled, triggered = if (enabled) _sleepTimer.value.triggered else false)
        }
    }

    fun clearSleepTimer() {
        scope.launch {
            sleepTimerJob?.cancel()
            sleepTimerJob = null
            _sleepTimer.value = SleepTimerState()
        }
    }

    /** Plays the item right away, inserting it after the current item if it is not queued yet. */
    fun playNextNow(item: PlaybackItem) {
        scope.launch {
            val c = awaitController() ?: return@launch
            // Registered before branching, so every path below can resolve the item from its media
            // ID.
            itemRegistry[item.id] = item
            // Unlike playNext, an empty queue here does not clear the registry first.
            if (c.mediaItemCount == 0) {
                c.setMediaItems(listOf(item.toMediaItem()))
                c.prepare()
                c.play()
                return@launch
            }
            val existingIdx = findMediaItemIndex(c, item.id)
            if (existingIdx >= 0) {
                c.seekTo(existingIdx, 0L)
                c.play()
                syncStateFromPlayer()
            } else {
                // Insert after current position, then seek to it
                val insertAt = (c.currentMediaItemIndex + 1).coerceAtMost(c.mediaItemCount)
                c.addMediaItems(insertAt, listOf(item.toMediaItem()))
                // Seeking to the insert index makes the new item current immediately.
                c.seekTo(insertAt, 0)
                c.play()
                syncStateFromPlayer()
            }
        }
    }

    fun moveQueueItem(from: Int, to: Int) {
        scope.launch {
            val c = awaitController() ?: return@launch
            // Both indices must be in range and differ; otherwise nothing moves.
            if (from in 0 until c.mediaItemCount && to in 0 until c.mediaItemCount && from != to) {
                c.moveMediaItem(from, to)
                syncStateFromPlayer()
            }
        }
    }

    // ==================== RadioPlaybackHook ====================

    override fun onEpisodeTitleChanged(episodeId: String, title: String) {
        refreshMetadata(PlaybackSourceType.RADIO_EPISODE, episodeId, title)
    }

    override fun onEpisodeRemoved(episodeId: String) {
        removeItem(PlaybackSourceType.RADIO_EPISODE, episodeId)
    }

    override fun onEpisodeAudioReplaced(
        episodeId: String,
        newAsset: RadioAudioAssetEntity?,
    ) {
        scope.launch {
            val c = awaitController() ?: return@launch
            // Matched on both source type and id, so only a current radio episode counts.
            val isCurrent = _state.value.currentItem?.sourceType == PlaybackSourceType.RADIO_EPISODE &&
                _state.value.currentItem?.id == episodeId
            if (newAsset == null) {
                // No new audio — remove from queue
                if (isCurrent) removeItem(PlaybackSourceType.RADIO_EPISODE, episodeId) else {
                    itemRegistry.remove(episodeId)
                    val idx = findMediaItemIndex(c, episodeId)
                    if (idx >= 0) c.removeMediaItem(idx)
                    syncStateFromPlayer()
                }
            } else {
                replaceEpisodeUri(episodeId, newAsset, playFromStart = isCurrent)
            }
        }
    }

    private suspend fun replaceEpisodeUri(
        episodeId: String,
        newAsset: RadioAudioAssetEntity,
        playFromStart: Boolean,
    ) {
        // ensureController does not wait, so the replacement is skipped while the controller is
        // disconnected.
        val c = ensureController() ?: return
        // Only episodes already registered are updated, and a missing audio file leaves the old
        // URI in place.
        val existing = itemRegistry[episodeId] ?: return
        val audioFile = RadioAudioGenerator.resolveAudioFile(context, newAsset.filePath)
        if (!audioFile.exists()) return
        val updated = existing.copy(
            uri = Uri.parse("file://${audioFile.absolutePath}"),
            mimeType = if (audioFile.name.endsWith(".wav", ignoreCase = true)) "audio/wav" else "audio/mp4",
        )
        itemRegistry[episodeId] = updated
        val idx = findMediaItemIndex(c, episodeId)
        if (idx >= 0) {
            // replaceMediaItem swaps the URI in place; the current episode then restarts from 0 ms
            // so the new audio plays.
            c.replaceMediaItem(idx, updated.toMediaItem())
            if (playFromStart) {
                c.seekTo(idx, 0L)
                c.play()
            }
        }
        // State is patched directly because replacing an item does not go through
        // syncStateFromPlayer.
        _state.update { s ->
            val newQueue = s.queue.map { if (it.id == episodeId) updated else it }
            val newCurrent = if (s.currentItem?.id == episodeId) updated else s.currentItem
            s.copy(currentItem = newCurrent, queue = newQueue)
        }
    }

    fun refreshMetadata(sourceType: PlaybackSourceType, id: String, newTitle: String) {
        scope.launch {
            // The registry is updated before waiting for the controller, so the new title survives
            // even if the wait times out.
            val existing = itemRegistry[id] ?: return@launch
            val updated = existing.copy(title = newTitle)
            itemRegistry[id] = updated
            val c = awaitController() ?: return@launch
            val idx = findMediaItemIndex(c, id)
            if (idx >= 0) c.replaceMediaItem(idx, updated.toMediaItem())
            _state.update { s ->
                val newQueue = s.queue.map { if (it.id == id) updated else it }
                val newCurrent = if (s.currentItem?.id == id) updated else s.currentItem
                s.copy(currentItem = newCurrent, queue = newQueue)
            }
        }
    }

    // ==================== Internal helpers ====================

    /** Waits up to [timeoutMs] for the controller; returns null and drops the request on timeout */
    private suspend fun awaitController(timeoutMs: Long = 3000): MediaController? {
        // Polls every 100 ms, so the default 3000 ms allows about 30 attempts before giving up.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            ensureController()?.let { return it }
            delay(100)
        }
        Log.w(TAG, "awaitController timeout, playback request dropped")
        return null
    }

    private fun ensureController(): MediaController? {
        // Returns null while a connection is pending; connect itself ignores repeated calls.
        if (controller == null) connect()
        return controller
    }

    /**
     * Linear scan returning the first match by mediaId, or -1 when absent.
     */
    private fun findMediaItemIndex(c: MediaController, mediaId: String): Int {
        for (i in 0 until c.mediaItemCount) {
            val item = c.getMediaItemAt(i)
            if (item.mediaId == mediaId) return i
        }
        return -1
    }

    private fun PlaybackItem.toMediaItem(): MediaItem {
        return MediaItem.Builder()
            .setMediaId(id)
            .setUri(uri)
            .setMimeType(mimeType)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist(subtitle)
                    .setIsBrowsable(false)
                    .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
                    .build(),
            )
            .build()
    }

    /**
     * Does nothing before the connection is made. Player items missing from the registry are
     * skipped, so the published queue can be shorter than the player's.
     */
    private fun syncStateFromPlayer() {
        val c = controller ?: return
        val currentMediaItem = c.currentMediaItem
        val current = currentMediaItem?.mediaId?.let { itemRegistry[it] }
        val queue = (0 until c.mediaItemCount).mapNotNull { idx ->
            itemRegistry[c.getMediaItemAt(idx).mediaId]
        }
        _state.update {
            it.copy(
                positionMs = c.currentPosition.coerceAtLeast(0),
                durationMs = c.duration.takeIf { d -> d > 0 } ?: 0,
                speed = c.playbackParameters.speed,
                playMode = when {
                    // Shuffle wins over repeat mode, matching how setPlayMode sets the two
                    // together.
                    c.shuffleModeEnabled -> PlaybackMode.SHUFFLE
                    c.repeatMode == Player.REPEAT_MODE_ONE -> PlaybackMode.REPEAT_ONE
                    c.repeatMode == Player.REPEAT_MODE_ALL -> PlaybackMode.LIST_LOOP
                    else -> PlaybackMode.SEQUENTIAL
                },
                currentItem = current,
                queue = queue,
            )
        }
    }

    /**
     * Any old ticker is cancelled first so at most one runs, and it only starts while isPlaying is
     * true.
     */
    private fun startOrStopTicker() {
        positionTicker?.cancel()
        positionTicker = null
        if (!_state.value.isPlaying) return
        positionTicker = scope.launch {
            while (isActive && _state.value.isPlaying) {
                controller?.let { c ->
                    _state.update { s ->
                        s.copy(
                            positionMs = c.currentPosition.coerceAtLeast(0),
                            durationMs = c.duration.takeIf { d -> d > 0 } ?: s.durationMs,
                        )
                    }
                }
                // Unlike syncStateFromPlayer, an unknown duration keeps the previous durationMs
                // instead of dropping to 0.
                delay(POSITION_TICK_MS)
            }
        }
    }
}
