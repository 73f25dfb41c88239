package me.quanebex.tts.provider.providers

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.tts.model.AudioChunk
import me.quanebex.tts.model.AudioFormat
import me.quanebex.tts.model.TTSRequest
import me.quanebex.tts.provider.TTSProvider
import me.quanebex.tts.provider.TTSProviderSetting
import okhttp3.OkHttpClient
import okhttp3.Request

/** POST {baseUrl}/audio/speech，要 24kHz 的 PCM，边下边发。 */
internal class OpenAITTSProvider(private val client: OkHttpClient) : TTSProvider<TTSProviderSetting.OpenAI> {
    override fun generateSpeech(
        context: Context,
        providerSetting: TTSProviderSetting.OpenAI,
        request: TTSRequest,
    ): Flow<AudioChunk> {
        val body = buildJsonObject {
            put("model", providerSetting.model)
            put("input", request.text)
            put("voice", providerSetting.voice)
            put("speed", providerSetting.speed)
            put("response_format", "pcm")
        }
        return client.audioStream(
            speechRequest(providerSetting.baseUrl, providerSetting.apiKey, body),
            AudioFormat.PCM,
            DEFAULT_SAMPLE_RATE,
        )
    }
}

/** 同一个 /audio/speech 接口，但自建服务多半只出 MP3，所以要 MP3。 */
internal class CustomTTSProvider(private val client: OkHttpClient) : TTSProvider<TTSProviderSetting.Custom> {
    override fun generateSpeech(
        context: Context,
        providerSetting: TTSProviderSetting.Custom,
        request: TTSRequest,
    ): Flow<AudioChunk> {
        val body = buildJsonObject {
            put("model", providerSetting.model)
            put("input", request.text)
            put("voice", providerSetting.voice)
            put("response_format", "mp3")
        }
        return client.audioStream(
            speechRequest(providerSetting.baseUrl, providerSetting.apiKey, body),
            AudioFormat.MP3,
            null,
        )
    }
}

private fun speechRequest(baseUrl: String, apiKey: String, body: kotlinx.serialization.json.JsonObject): Request =
    Request.Builder()
        .url(joinUrl(baseUrl, "/audio/speech"))
        .header("Authorization", "Bearer $apiKey")
        .post(body.toJsonBody())
        .build()
