package me.quanebex.tts.provider.providers

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import me.quanebex.tts.model.AudioChunk
import me.quanebex.tts.model.AudioFormat
import me.quanebex.tts.model.TTSRequest
import me.quanebex.tts.provider.TTSProvider
import me.quanebex.tts.provider.TTSProviderSetting
import okhttp3.OkHttpClient
import okhttp3.Request

/** POST {baseUrl}/v1/text-to-speech/{voiceId}，output_format=pcm_24000，边下边发。 */
internal class ElevenLabsTTSProvider(private val client: OkHttpClient) : TTSProvider<TTSProviderSetting.ElevenLabs> {
    override fun generateSpeech(
        context: Context,
        providerSetting: TTSProviderSetting.ElevenLabs,
        request: TTSRequest,
    ): Flow<AudioChunk> {
        val body = buildJsonObject {
            put("text", request.text)
            put("model_id", providerSetting.modelId)
            putJsonObject("voice_settings") { put("speed", providerSetting.speed) }
        }
        return client.audioStream(
            Request.Builder()
                .url(
                    joinUrl(
                        providerSetting.baseUrl,
                        "/v1/text-to-speech/${providerSetting.voiceId}?output_format=pcm_$DEFAULT_SAMPLE_RATE",
                    )
                )
                .header("xi-api-key", providerSetting.apiKey)
                .post(body.toJsonBody())
                .build(),
            AudioFormat.PCM,
            DEFAULT_SAMPLE_RATE,
        )
    }
}
