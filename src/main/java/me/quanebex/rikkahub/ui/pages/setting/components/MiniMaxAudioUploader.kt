/*
 * Uploads an audio file chosen by Uri to MiniMax through the TTS state and stores the returned
 * file id and name in Compose state owned by the caller. A single invoke works in order: it marks
 * the upload busy and clears the error, reads the display name and size, copies the content into a
 * cache file on the IO dispatcher, and uploads it with the locally edited key and group id. It
 * then deletes the cache file and records the result under the given purpose. Any exception is
 * logged and shown through errorMessage, and isGenerating is reset on every path.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log

import androidx.compose.runtime.MutableState

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.quanebex.rikkahub.ui.hooks.CustomTtsState
import me.quanebex.tts.provider.TTSProviderSetting

class MiniMaxAudioUploader(
    private val context: Context,
    private val uri: Uri,
    private val setting: TTSProviderSetting.MiniMax,
    private val tts: CustomTtsState,
    private val purpose: String,
    private val isGenerating: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val localApiKey: MutableState<String>,
    private val localGroupId: MutableState<String>,
    private val localCloneFileId: MutableState<Long>,
    private val localCloneAudioFileName: MutableState<String?>,
    private val localClonePromptAudioFileId: MutableState<Long>,
    private val localClonePromptAudioFileName: MutableState<String?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            isGenerating.value = true
            errorMessage.value = null

            // 获取文件元数据
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            var fileName: String? = null
            cursor?.use {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                if (it.moveToFirst()) {
                    fileName = if (nameIndex != -1) it.getString(nameIndex) else null
                    val fileSize = if (sizeIndex != -1) it.getLong(sizeIndex) else 0L

                    // 复刻音频限制 20MB
                    if (purpose == "voice_clone" && fileSize > 20 * 1024 * 1024) {
                        throw Exception("复刻音频不能超过 20MB（当前 ${fileSize / 1024 / 1024}MB）")
                    }
                }
            }

            // Falls back first to the Uri's last path segment, then to the literal "audio".
            val name = fileName ?: uri.lastPathSegment ?: "audio"

            // 缓存文件
            val file = withContext(Dispatchers.IO) {
                // File(name).name drops any directory parts so the copy stays inside cacheDir. The
                // purpose prefix keeps clone and prompt copies apart. If openInputStream returns
                // null, nothing is written and the File is still returned.
                val cached = File(context.cacheDir, "minimax_${purpose}_${File(name).name}")
                context.contentResolver.openInputStream(uri)?.use { input ->
                    cached.outputStream().use { output -> input.copyTo(output) }
                }
                cached
            }

            // 上传
            val updatedSetting = setting.copy(apiKey = localApiKey.value, groupId = localGroupId.value)
            // The finally block removes the cached copy whether the upload returns an id or
            // throws.
            val fileId = try {
                tts.miniMaxUploadFile(updatedSetting, file, purpose)
            } finally {
                file.delete()
            }

            // 更新状态
            if (purpose == "voice_clone") {
                localCloneFileId.value = fileId
                localCloneAudioFileName.value = name
            } else if (purpose == "prompt_audio") {
                localClonePromptAudioFileId.value = fileId
                localClonePromptAudioFileName.value = name
            }

            // 成功时清除之前的报错
            errorMessage.value = null
        } catch (e: Exception) {
            Log.e("TTSProviderConfigure", "MiniMax audio upload failed", e)
            // Used when the exception carries no localized message.
            errorMessage.value = e.localizedMessage ?: "上传失败"
        } finally {
            isGenerating.value = false
        }
    }
}
