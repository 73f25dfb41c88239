package me.quanebex.tts.provider.providers

import android.content.Context
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import me.quanebex.tts.model.AudioChunk
import me.quanebex.tts.model.AudioFormat
import me.quanebex.tts.model.TTSRequest
import me.quanebex.tts.provider.TTSProvider
import me.quanebex.tts.provider.TTSProviderSetting
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * POST {baseUrl}/models/{model}:generateContent，只要音频输出。
 * 回复里的 inlineData 是 base64 的 PCM，采样率写在 mimeType 的 rate= 里。
 */
internal class GeminiTTSProvider(private val client: OkHttpClient) : TTSProvider<TTSProviderSetting.Gemini> {
    override fun generateSpeech(
        context: Context,
        providerSetting: TTSProviderSetting.Gemini,
        request: TTSRequest,
    ): Flow<AudioChunk> = flow {
        val body = buildJsonObject {
            putJsonArray("contents") {
                addJsonObject {
                    putJsonArray("parts") { addJsonObject { put("text", request.text) } }
                }
            }
            putJsonObject("generationConfig") {
                putJsonArray("responseModalities") { add("AUDIO") }
                putJsonObject("speechConfig") {
                    putJsonObject("voiceConfig") {
                        putJsonObject("prebuiltVoiceConfig") { put("voiceName", providerSetting.voiceName) }
                    }
                }
            }
        }
        val response = client.jsonResponse(
            Request.Builder()
                .url(joinUrl(providerSetting.baseUrl, "/models/${providerSetting.model}:generateContent"))
                .header("x-goog-api-key", providerSetting.apiKey)
                .post(body.toJsonBody())
                .build()
        )
        val inlineData = response["candidates"]!!.jsonArray[0].jsonObject["content"]!!.jsonObject["parts"]!!
            .jsonArray[0].jsonObject["inlineData"]!!.jsonObject
        val mimeType = inlineData["mimeType"]?.jsonPrimitive?.content.orEmpty()
        val sampleRate = Regex("rate=(\\d+)").find(mimeType)?.groupValues?.get(1)?.toInt() ?: DEFAULT_SAMPLE_RATE
        val pcm = Base64.decode(inlineData["data"]!!.jsonPrimitive.content, Base64.DEFAULT)
        emit(AudioChunk(pcm, AudioFormat.PCM, sampleRate))
    }.flowOn(Dispatchers.IO)
}
