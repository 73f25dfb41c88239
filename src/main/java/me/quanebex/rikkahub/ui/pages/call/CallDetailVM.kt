/*
 * Backs the call detail screen: it turns one call record into StateFlows for the UI, holding the
 * record, the assistant and user names, the playback state, the playback speed and the transcript,
 * and it turns UI actions into calls on the shared playback controller and the record repository.
 * The record flow drives the other flows: its assistantId resolves the assistant name, and its
 * conversationId loads the transcript. Player state is shown only while the player's current item
 * is this call's recording, matched by source type and callId. Saving copies the private file to
 * public Downloads, updates the database and only then deletes the private copy. Each outcome is a
 * one-shot message that the UI dismisses through clearMessage.
 */
package me.quanebex.rikkahub.ui.pages.call

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.service.media.MediaPlaybackController
import me.quanebex.rikkahub.service.media.PlaybackSourceType
import me.quanebex.rikkahub.service.voice.CallRecorder
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayback

/**
 * Every flow starts eagerly in viewModelScope, so the UI reads the current values at once and
 * collection lasts until the ViewModel is cleared.
 */
class CallDetailVM(
    internal val callId: String,
    internal val context: Application,
    internal val callRecordRepository: CallRecordRepository,
    internal val conversationRepository: ConversationRepository,
    private val mediaPlaybackController: MediaPlaybackController,
    private val settingsStore: SettingsStore,
) : ViewModel() {

    /**
     * Passed to the UI as the playback key, so playback state can be tied to this call's audio.
     */
    val audioKey: String = "call_audio:$callId"

    val record: StateFlow<CallRecordEntity?> =
        callRecordRepository.getByIdFlow(callId)
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Recomputes when either the record or the settings change; an absent record, an unparsable
     * assistantId or an assistant missing from the settings all give an empty string.
     */
    val assistantName: StateFlow<String> = combine(
        record,
        settingsStore.settingsFlow
    ) { record, settings ->
        val assistantId = runCatching { Uuid.parse(record?.assistantId ?: "") }.getOrNull()
        assistantId?.let { assistantId ->
            settings.assistants.firstOrNull { it.id == assistantId }?.name ?: ""
        } ?: ""
    }.stateIn(viewModelScope, SharingStarted.Eagerly, "")

    /**
     * A blank nickname falls back to the same default that seeds the flow, so the UI never shows
     * an empty name.
     */
    val userName: StateFlow<String> = settingsStore.settingsFlow
        .map { settings -> settings.displaySetting.userNickname.ifBlank { "用户" } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "用户")

    // 仅当播放器当前项是本条通话录音时才给出播放状态
    val playback: StateFlow<VoiceMessagePlayback?> = mediaPlaybackController.state
        .map { state ->
            val item = state.currentItem
            // Both checks are needed because the controller is shared: another call's recording
            // has the same source type, and another item can have a matching id under a different
            // type.
            if (item?.sourceType == PlaybackSourceType.CALL_RECORDING && item.id == callId) {
                VoiceMessagePlayback(
                    key = audioKey,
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
     * Speed is not filtered by current item, so it reflects the controller's setting even while
     * something else is playing.
     */
    val speed: StateFlow<Float> = mediaPlaybackController.state.map { it.speed }.stateIn(
        viewModelScope, SharingStarted.Eagerly,
        1f
    )

    // 转录消息列表（从关联会话获取）
    internal val _transcript = MutableStateFlow<List<UIMessage>>(emptyList())
    val transcript: StateFlow<List<UIMessage>> = _transcript.asStateFlow()

    internal val _message = MutableStateFlow<CallDetailMessage?>(null)
    val message: StateFlow<CallDetailMessage?> = _message.asStateFlow()

    /**
     * Reloads the transcript each time the record emits; a missing conversationId, an unparsable
     * one or a missing conversation all clear it.
     */
    init {
        viewModelScope.launch {
            record.collect { rec ->
                val conversationId = rec?.conversationId?.let { runCatching { Uuid.parse(it) }.getOrNull() }
                _transcript.value = if (conversationId == null) {
                    emptyList()
                } else {
                    conversationRepository.getConversationById(conversationId)?.currentMessages ?: emptyList()
                }
            }
        }
    }

    // ---- 音频解析 ----

    fun audioFile(record: CallRecordEntity?): File? {
        // Returns null both when the record has no audio path and when the resolved file is no
        // longer on disk, so callers treat both cases the same.
        return record?.audio?.let { CallRecorder.resolveAudioFile(context, it) }?.takeIf { it.exists() }
    }

    /**
     * Example: with audioExpiresAt 1000 and forever 0, a clock of 1500 gives true; the same times
     * with forever 1 give false. A record without an expiry time never counts as expired.
     */
    fun isExpired(record: CallRecordEntity?): Boolean {
        val expiresAt = record?.audioExpiresAt ?: return false
        if (record.forever != 0) return false
        return System.currentTimeMillis() > expiresAt
    }

    // ---- 播放控制 ----

    fun togglePlay(record: CallRecordEntity?) {
        val file = audioFile(record)
        // A message is shown only when the record still has an audio path; with no path at all the
        // tap does nothing.
        if (file == null) {
            // 录音文件已丢失：提示用户
            if (record?.audio != null) {
                viewModelScope.launch {
                    _message.value = CallDetailMessage(if (isExpired(record)) "录音已过期" else "录音文件不存在")
                }
            }
            return
        }
        val currentItem = mediaPlaybackController.state.value.currentItem
        // If this recording is already loaded, it toggles in place so the position is kept;
        // otherwise the player is replaced with this file alone.
        if (currentItem?.sourceType == PlaybackSourceType.CALL_RECORDING && currentItem.id == callId) {
            mediaPlaybackController.togglePlayPause()
        } else {
            mediaPlaybackController.playSingleItem(
                MediaPlaybackController.callRecording(
                    callId,
                    file.absolutePath,
                    "通话录音",
                    assistantName.value.ifEmpty { "Evolia" },
                )
            )
        }
    }

    /**
     * Seeks only while this recording is the current item, so a scrub bar cannot move another
     * item's position.
     */
    fun seekTo(positionMs: Long) {
        val currentItem = mediaPlaybackController.state.value.currentItem
        if (currentItem?.sourceType == PlaybackSourceType.CALL_RECORDING && currentItem.id == callId) {
            mediaPlaybackController.seekTo(positionMs)
        }
    }

    fun setSpeed(speed: Float) {
        mediaPlaybackController.setSpeed(speed)
    }

    // ---- 保存录音 ----

    fun saveForever() {
        viewModelScope.launch {
            val rec = record.value
            if (rec == null) {
                _message.value = CallDetailMessage("通话记录不存在，无法保存")
                return@launch
            }
            // 已是公共目录下的绝对路径：仅标记 forever
            if (rec.audio != null && rec.audio.startsWith("/")) {
                runCatching { callRecordRepository.updateForever(callId, 1) }
                    .onSuccess {
                        _message.value = CallDetailMessage("录音已保存在 ${rec.audio}")
                    }
                    .onFailure { e ->
                        Log.w("CallDetailVM", "saveForever mark forever failed", e)
                        _message.value = CallDetailMessage("保存失败，请稍后重试")
                    }
                return@launch
            }
            val file = audioFile(rec)
            if (file == null) {
                _message.value = CallDetailMessage("录音文件不存在，无法保存")
                return@launch
            }
            // An empty assistant name becomes a generic default before it is used in the exported
            // file name.
            val assistantName = this@CallDetailVM.assistantName.value.ifEmpty { null } ?: "通话"
            val result = withContext(Dispatchers.IO) {
                exportAudioToPublicDownloads(file, assistantName)
            }
            // Each branch sets exactly one message; only the Success branch attaches the new path
            // to it.
            when (result) {
                is ExportResult.LegacyFallback -> {
                    // Android 9 及以下：不导出，仅标记 forever=1，文件留在应用私有目录
                    runCatching { callRecordRepository.updateForever(callId, 1) }
                        .onSuccess {
                            _message.value = CallDetailMessage("已保存，录音将保留在应用内（当前系统版本不支持导出到公共目录）")
                        }
                        .onFailure { e ->
                            Log.w("CallDetailVM", "saveForever fallback failed", e)
                            _message.value = CallDetailMessage("保存失败，请稍后重试")
                        }
                }

                is ExportResult.Error -> {
                    Log.w("CallDetailVM", "saveForever export failed: ${result.reason}")
                    _message.value = CallDetailMessage("导出录音失败：${result.reason}")
                }

                is ExportResult.Success -> {
                    // 1) 先更新 DB，失败则回滚公共目录文件
                    val dbResult = runCatching {
                        callRecordRepository.updateForever(callId, 1)
                        callRecordRepository.updateAudio(callId, result.newPath, null)
                    }
                    if (dbResult.isSuccess) {
                        // 2) DB 成功后才删私有文件，删除失败只记日志
                        if (!runCatching { file.delete() }.getOrDefault(false)) {
                            Log.w(
                                "CallDetailVM",
                                "saveForever: private file delete failed, orphan tolerated: ${file.path}",
                            )
                        }
                        _message.value = CallDetailMessage("录音已保存至 ${result.displayPath}", result.newPath)
                    } else {
                        // 3) DB 失败：回滚公共目录文件，避免出现 DB 端未引用但公共目录残留的孤儿文件
                        withContext(Dispatchers.IO) {
                            runCatching { java.io.File(result.newPath).delete() }
                        }
                        _message.value = CallDetailMessage("保存失败，请稍后重试")
                    }
                }
            }
        }
    }

    /**
     * 将 [source]（应用私有目录的 m4a 文件）复制到公共 Download/Evolia/，文件名形如
     * `${assistantName}的通话录音_${MMdd_HHmmss}.m4a`。
     *
     * - 仅 API 29 (Q, Android 10) 及以上支持；低于此版本返回 [ExportResult.LegacyFallback]，
     *   调用方走"仅标记 forever=1，文件保留在应用内"的降级路径。
     * - 文件先以 IS_PENDING=1 写入，写完后再改为 0。
     * - Exception 被捕获并以 [ExportResult.Error] 返回。
     */
    internal fun exportAudioToPublicDownloads(source: File, assistantName: String): ExportResult {
        // Writing by RELATIVE_PATH needs Android 10 or later; older systems get LegacyFallback so
        // the caller can keep the file in private storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return ExportResult.LegacyFallback
        }
        var pendingUri: Uri? = null
        return try {
            val ts = SimpleDateFormat("MMdd_HHmmss", Locale.getDefault()).format(Date())
            // Strips path separators, reserved characters and whitespace, then keeps 12
            // characters. For example, "My Bot/2" becomes "MyBot2", and a name made only of
            // stripped characters falls back to the default.
            val safeName = assistantName.replace(Regex("""[\\/:*?"<>|\s]"""), "").take(12)
                .ifEmpty { "通话" }
            val displayName = "${safeName}的通话录音_$ts.m4a"

            val relativePath = "${Environment.DIRECTORY_DOWNLOADS}/Evolia"
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4")
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            // The row is inserted with IS_PENDING set to 1, so other apps cannot see the file
            // until it is fully written.
            val outUri = resolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                values,
            ) ?: run {
                return ExportResult.Error("无法在公共目录创建文件")
            }

            pendingUri = outUri

            // copyTo returns a byte count, never null, so the elvis branch runs only when no
            // output stream could be opened; it then deletes the pending row.
            resolver.openOutputStream(outUri)?.use { os ->
                FileInputStream(source).use { it.copyTo(os) }
            } ?: run {
                // 打开输出流失败时清理刚 insert 的记录
                runCatching { resolver.delete(outUri, null, null) }
                return ExportResult.Error("无法写入公共目录文件")
            }

            // Clearing IS_PENDING publishes the file; the number of rows returned by update is not
            // checked.
            ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
                .let { resolver.update(outUri, it, null, null) }

            // 优先用 MediaStore 的 _data 列拿真实路径，查不到时退化为按目录拼出的路径
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val evoliaDir = java.io.File(downloadsDir, "Evolia")
            val fallback = java.io.File(evoliaDir, displayName)
            // Prefers the path MediaStore reports; if none is found, the path is built from the
            // Downloads folder, the subfolder and the display name.
            val actualDataPath = queryActualDataPath(outUri)
            val newPath = (actualDataPath ?: fallback.absolutePath)
            // The displayed path always uses the fixed folder prefix plus the real file name, even
            // when MediaStore chose another location.
            val displayPath = "Download/Evolia/${File(newPath).name}"
            ExportResult.Success(newPath = newPath, displayPath = displayPath)
        } catch (e: Exception) {
            Log.w("CallDetailVM", "exportAudioToPublicDownloads failed", e)
            pendingUri?.let { uri -> runCatching { context.contentResolver.delete(uri, null, null) } }
            ExportResult.Error(e.message ?: "未知错误")
        }
    }

    /**
     * 通过 contentResolver 查询记录的 `_data` 列（真实路径）。
     * 返回 null 表示 `_data` 为空 / 不存在 / 异常，调用方应 fallback 到推断路径。
     */
    private fun queryActualDataPath(uri: Uri): String? {
        // Any exception, a null cursor or an empty result gives null.
        return runCatching {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
        }.getOrNull()
    }

    /**
     * The item is removed from the player before the file is deleted, so playback never continues
     * from a file that is about to vanish.
     */
    fun deleteAudio(record: CallRecordEntity?) {
        viewModelScope.launch {
            // 先从播放器移除这条录音
            mediaPlaybackController.removeItem(PlaybackSourceType.CALL_RECORDING, callId)
            val path = record?.audio
            if (path == null) {
                _message.value = CallDetailMessage("录音已不存在")
                return@launch
            }
            // 先删文件再清 DB 指针；删除失败时保留记录以便重试
            val deleteSucceeded = withContext(Dispatchers.IO) {
                val file = CallRecorder.resolveAudioFile(context, path)
                // A path that does not resolve, or a file already gone, counts as success, so
                // repeated deletes still clear the record.
                file == null || !file.exists() || file.delete()
            }
            if (!deleteSucceeded) {
                Log.w("CallDetailVM", "deleteAudio: file delete failed, keep record for retry: $path")
                _message.value = CallDetailMessage("删除失败，请稍后重试")
                return@launch
            }
            // Any exception from clearing the audio is caught and logged; the deleted message is
            // shown only when clearing succeeds.
            runCatching { callRecordRepository.clearAudio(callId) }
                .onSuccess {
                    _message.value = CallDetailMessage("录音已删除")
                }
                .onFailure { e ->
                    Log.w("CallDetailVM", "deleteAudio: clear audio failed", e)
                    _message.value = CallDetailMessage("删除失败，请稍后重试")
                }
        }
    }

    /**
     * The UI calls this after showing a message, so the same message is not shown again on
     * recomposition.
     */
    fun clearMessage() {
        _message.value = null
    }

    /**
     * Nothing beyond the base class runs here; the playback controller is left untouched, and the
     * collectors end with viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
    }
}

/*
 * Holds the log tag for CallDetailVM, visible only in this file.
 */
private const val TAG = "CallDetailVM"
