/*
 * Turns recorded audio into text by posting it to an OpenAI-style /audio/transcriptions endpoint.
 * transcribeFile reads the bytes behind a content URI and passes them to transcribe, which takes
 * the base URL, key and model from the provider setting and calls requestTranscription; the system
 * setting throws there. One OkHttpClient and one Json parser serve every call.
 */
package me.quanebex.asr.provider

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.asr.BuildConfig
import me.quanebex.asr.model.ASRResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 把录好的音频交给所选的识别服务转成文字。 */
class ASRManager {
    /**
     * A server that sends nothing for more than 120 seconds while it transcribes makes the call
     * fail with a timeout.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    private val json = Json { ignoreUnknownKeys = true }

    /** 转写 [uri] 指向的音频文件，返回识别出的文字。系统识别不支持文件，会抛出异常。 */
    suspend fun transcribeFile(provider: ASRProviderSetting, context: Context, uri: Uri): String {
        // The whole file is read into memory on the IO dispatcher, and a null stream from the
        // resolver becomes an IOException.
        val audio = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } ?: throw IOException("Cannot open audio: $uri")
        // The URI's last path segment names the upload, or audio.wav when the URI has none.
        return transcribe(provider, audio, uri.lastPathSegment ?: "audio.wav").text
    }

    /** 整段音频一次识别，结果总是最终结果。 */
    suspend fun transcribe(provider: ASRProviderSetting, audio: ByteArray, fileName: String): ASRResult =
        when (provider) {
            is ASRProviderSetting.SystemASR ->
                throw UnsupportedOperationException("System speech recognition cannot transcribe audio files")

            is ASRProviderSetting.OnlineASR ->
                requestTranscription(provider.baseUrl, provider.apiKey, provider.model, audio, fileName)

            is ASRProviderSetting.EvoliaASR ->
                requestTranscription(provider.baseUrl, BuildConfig.EVOLIA_ASR_API_KEY, provider.model, audio, fileName)
        }

    /** POST {baseUrl}/audio/transcriptions（multipart：file、model），回复 {"text": ...}。 */
    private suspend fun requestTranscription(
        baseUrl: String,
        apiKey: String,
        model: String,
        audio: ByteArray,
        fileName: String,
    ): ASRResult = withContext(Dispatchers.IO) {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, audio.toRequestBody("application/octet-stream".toMediaType()))
            .addFormDataPart("model", model)
            .build()
        val request = Request.Builder()
            .url(baseUrl.trimEnd('/') + "/audio/transcriptions")
            .header("Authorization", "Bearer $apiKey")
            .post(body)
            .build()
        // The body is read before the status check so that the failure message can carry the
        // server's reply.
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("ASR request failed: ${response.code} $text")
            // Only the trimmed text field is kept, and the result is final because the whole
            // recording went in one request; a reply without text throws.
            ASRResult(
                text = json.parseToJsonElement(text).jsonObject["text"]!!.jsonPrimitive.content.trim(),
                isFinal = true,
            )
        }
    }
}
