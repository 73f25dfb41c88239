package me.quanebex.tts.provider.providers

import android.content.Context
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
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
 * POST {baseUrl}/chat/completions，要 pcm16 音频输出：朗读的文字作为 assistant 消息。
 * voicedesign 模型不带预置音色，而是把 voiceDesignPrompt 作为 user 消息描述音色。
 * 回复的 choices[0].message.audio.data 是 base64 的 24kHz PCM。
 */
internal class MimoTTSProvider(private val client: OkHttpClient) : TTSProvider<TTSProviderSetting.Mimo> {
    override fun generateSpeech(
        context: Context,
        providerSetting: TTSProviderSetting.Mimo,
        request: TTSRequest,
    ): Flow<AudioChunk> = flow {
        val voiceDesign = providerSetting.model.contains("voicedesign", ignoreCase = true)
        val body = buildJsonObject {
            put("model", providerSetting.model)
            putJsonArray("messages") {
                if (voiceDesign) {
                    addJsonObject {
                        put("role", "user")
                        put("content", providerSetting.voiceDesignPrompt)
                    }
                }
                addJsonObject {
                    put("role", "assistant")
                    put("content", request.text)
                }
            }
            putJsonObject("audio") {
                put("format", "pcm16")
                if (!voiceDesign) put("voice", providerSetting.voice)
            }
        }
        val response = client.jsonResponse(
            Request.Builder()
                .url(joinUrl(providerSetting.baseUrl, "/chat/completions"))
                .header("Authorization", "Bearer ${providerSetting.apiKey}")
                .post(body.toJsonBody())
                .build()
        )
        val data = response["choices"]!!.jsonArray[0].jsonObject["message"]!!.jsonObject["audio"]!!
            .jsonObject["data"]!!.jsonPrimitive.content
        emit(AudioChunk(Base64.decode(data, Base64.DEFAULT), AudioFormat.PCM, DEFAULT_SAMPLE_RATE))
    }.flowOn(Dispatchers.IO)
}
