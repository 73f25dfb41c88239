/*
 * Two jobs share one object. The first is a background listener that speaks each finished
 * assistant reply of one chat through the shared controller. The second is three suspend calls
 * that post a multipart or JSON body to a voice endpoint and read fields from the parsed reply.
 * Auto-read keeps one job slot, so each start cancels the previous listener and stop clears it.
 * All three voice calls go through the private call helper. That helper runs on the IO dispatcher
 * and builds the URL from the base URL, the path and the group id. It turns an HTTP error or a
 * non-zero status code into an IOException before any field is read.
 */
package me.quanebex.rikkahub.ui.hooks

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import me.quanebex.ai.core.MessageRole
import me.quanebex.rikkahub.data.ai.TtsVoiceResolver
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.removeVoiceMessageMarkerForDisplay
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.provider.TTSProviderSetting
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Auto-read speaks through the shared [TtsController]. MiniMax's voice endpoints, reached through the provider's base URL with its key and group id:
 * /v1/files/upload, /v1/voice_clone and /v1/voice_design. A reply whose base_resp.status_code is
 * not 0 fails with its status message.
 */
class CustomTtsStateImpl(
    private val ttsController: TtsController,
    private val settingsStore: SettingsStore,
) : CustomTtsState {
    /**
     * One client serves all three voice calls; the 120-second read timeout limits how long the
     * blocking execute() in call waits for a reply.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Only parseToJsonElement is used on this instance, so replies are read as a JSON tree and
     * fields are looked up by name.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * SupervisorJob keeps one failed listener from cancelling the scope, so a later startAutoRead
     * can still launch; the scope itself is never cancelled here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Holds the one active auto-read listener; null when auto-read is off.
     */
    private var autoReadJob: Job? = null

    override fun startAutoRead(conversationId: Uuid, chatService: ChatService) {
        // Cancelling first keeps two listeners from speaking the same reply; calling again with
        // the same id simply restarts the listener.
        autoReadJob?.cancel()
        autoReadJob = scope.launch {
            // Only done-events for this chat pass the filter. Example: events A, B, A arrive while
            // the chat is A, so the block runs twice.
            chatService.generationDoneFlow.filter { it == conversationId }.collect {
                // Takes the conversation's current value at the moment the event is handled rather
                // than collecting it, so the last message is whatever the chat holds then.
                val conversation = chatService.getConversationFlow(conversationId).value
                // The event is skipped when the chat has no messages or its last message is not an
                // assistant message.
                val reply = conversation.currentMessages.lastOrNull()?.takeIf { it.role == MessageRole.ASSISTANT } ?: return@collect
                // The voice marker is removed and whitespace trimmed before the emptiness check,
                // so a reply holding only the marker is not spoken.
                val text = removeVoiceMessageMarkerForDisplay(reply.toContentText()).trim()
                if (text.isEmpty()) return@collect
                // Settings and voice are resolved anew for each reply, so a changed assistant
                // voice applies from the next reply on; the provider is set before speak so the
                // text uses that voice.
                val settings = settingsStore.settingsFlow.value
                val assistant = settings.getAssistantById(conversation.assistantId)
                ttsController.setProvider(TtsVoiceResolver.resolveForAssistant(settings, assistant).providerSetting)
                ttsController.speak(text)
            }
        }
    }

    override fun stopAutoRead() {
        // Clearing the slot after cancelling means a second stop finds null and does nothing.
        autoReadJob?.cancel()
        autoReadJob = null
    }

    override suspend fun miniMaxUploadFile(setting: TTSProviderSetting.MiniMax, file: File, purpose: String): Long {
        // The form sends purpose first, then the file from disk as octet-stream under its own file
        // name.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("purpose", purpose)
            .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
            .build()
        val reply = call(setting, "/v1/files/upload", body)
        // The id is read from file.file_id as a long; a reply without those fields throws instead
        // of returning a default.
        return reply["file"]!!.jsonObject["file_id"]!!.jsonPrimitive.long
    }

    override suspend fun miniMaxVoiceClone(setting: TTSProviderSetting.MiniMax): String {
        val body = buildJsonObject {
            put("file_id", setting.cloneFileId)
            put("voice_id", setting.cloneVoiceId)
            // A prompt-audio id of 0 means none was uploaded, so clone_prompt is left out entirely
            // rather than sent with id 0.
            if (setting.clonePromptAudioFileId != 0L) {
                putJsonObject("clone_prompt") {
                    put("prompt_audio", setting.clonePromptAudioFileId)
                    put("prompt_text", setting.clonePromptText)
                }
            }
            put("need_noise_reduction", setting.cloneNeedNoiseReduction)
            put("need_volume_normalization", setting.cloneNeedVolumeNormalization)
            // The fixed preview sentence goes out as text here and as preview_text in voice
            // design.
            put("text", PREVIEW_TEXT)
            put("model", setting.model)
        }
        val reply = call(setting, "/v1/voice_clone", body.toString().toRequestBody(JSON_TYPE))
        // A missing or null demo_audio becomes an empty string, which the interface documents as
        // no demo.
        return reply["demo_audio"]?.jsonPrimitive?.contentOrNull.orEmpty()
    }

    override suspend fun miniMaxVoiceDesign(setting: TTSProviderSetting.MiniMax): Pair<String, String> {
        val body = buildJsonObject {
            put("prompt", setting.designPrompt)
            put("preview_text", PREVIEW_TEXT)
        }
        val reply = call(setting, "/v1/voice_design", body.toString().toRequestBody(JSON_TYPE))
        // Unlike clone, design fails when voice_id is missing, since there is nothing to return
        // without it; trial_audio still falls back to empty.
        val voiceId = reply["voice_id"]?.jsonPrimitive?.contentOrNull ?: throw IOException("MiniMax returned no voice_id")
        return voiceId to reply["trial_audio"]?.jsonPrimitive?.contentOrNull.orEmpty()
    }

    private suspend fun call(setting: TTSProviderSetting.MiniMax, path: String, body: RequestBody): JsonObject =
        withContext(Dispatchers.IO) {
            // The trailing slash is trimmed to avoid a double slash. Example: base "h/", path
            // "/v1/voice_clone" and group 7 give "h/v1/voice_clone?GroupId=7".
            val request = Request.Builder()
                .url(setting.baseUrl.trimEnd('/') + path + "?GroupId=" + setting.groupId)
                .header("Authorization", "Bearer ${setting.apiKey}")
                .post(body)
                .build()
            // use closes the response once the body has been read, whether the block returns or
            // throws.
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // The body is read before the status check, so the error carries the server's text
                // along with the HTTP code.
                if (!response.isSuccessful) throw IOException("MiniMax request failed: ${response.code} $text")
                val reply = json.parseToJsonElement(text).jsonObject
                val status = reply["base_resp"]?.jsonObject
                // A missing base_resp or status_code counts as 0, which is success. Example:
                // status_code 2 throws with status_msg, or with the generic message when
                // status_msg is absent.
                if ((status?.get("status_code")?.jsonPrimitive?.intOrNull ?: 0) != 0) {
                    throw IOException(status?.get("status_msg")?.jsonPrimitive?.contentOrNull ?: "MiniMax request failed")
                }
                reply
            }
        }

    private companion object {
        val JSON_TYPE = "application/json".toMediaType()
        const val PREVIEW_TEXT = "你好，很高兴认识你，这是我的声音。"
    }
}
