/*
 * Routes a speech request to the provider that matches the setting's sealed subtype and returns
 * that provider's audio as a flow of chunks. Each provider is created once, together with the
 * manager, and every provider except the system one shares a single OkHttp client. Beyond these
 * objects the manager keeps no state. A given setting kind always reaches the same provider
 * instance, and the context goes to each provider per call, not at construction.
 */
package me.quanebex.tts.provider

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import me.quanebex.tts.model.AudioChunk
import me.quanebex.tts.model.TTSRequest
import me.quanebex.tts.provider.providers.AzureTTSProvider
import me.quanebex.tts.provider.providers.CustomTTSProvider
import me.quanebex.tts.provider.providers.ElevenLabsTTSProvider
import me.quanebex.tts.provider.providers.GeminiTTSProvider
import me.quanebex.tts.provider.providers.MiniMaxTTSProvider
import me.quanebex.tts.provider.providers.MimoTTSProvider
import me.quanebex.tts.provider.providers.OpenAITTSProvider
import me.quanebex.tts.provider.providers.SystemTTSProvider
import okhttp3.OkHttpClient

/** 按配置的种类把合成请求交给对应的供应商实现。 */
class TTSManager(private val context: Context) {
    /**
     * Every network provider shares this client. The 120 s read timeout applies between reads of a
     * reply.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * The only provider built without the shared client.
     */
    private val systemProvider = SystemTTSProvider()
    private val openAIProvider = OpenAITTSProvider(client)
    private val geminiProvider = GeminiTTSProvider(client)
    private val customProvider = CustomTTSProvider(client)
    private val azureProvider = AzureTTSProvider(client)
    private val elevenLabsProvider = ElevenLabsTTSProvider(client)
    private val miniMaxProvider = MiniMaxTTSProvider(client)
    private val mimoProvider = MimoTTSProvider(client)

    /**
     * The when covers every TTSProviderSetting subtype, so a new kind breaks compilation here
     * until it is mapped. The flow comes straight from the chosen provider.
     */
    fun generateSpeech(providerSetting: TTSProviderSetting, request: TTSRequest): Flow<AudioChunk> =
        when (providerSetting) {
            is TTSProviderSetting.SystemTTS -> systemProvider.generateSpeech(context, providerSetting, request)
            is TTSProviderSetting.OpenAI -> openAIProvider.generateSpeech(context, providerSetting, request)
            is TTSProviderSetting.Gemini -> geminiProvider.generateSpeech(context, providerSetting, request)
            is TTSProviderSetting.Custom -> customProvider.generateSpeech(context, providerSetting, request)
            is TTSProviderSetting.Azure -> azureProvider.generateSpeech(context, providerSetting, request)
            is TTSProviderSetting.ElevenLabs -> elevenLabsProvider.generateSpeech(context, providerSetting, request)
            is TTSProviderSetting.MiniMax -> miniMaxProvider.generateSpeech(context, providerSetting, request)
            is TTSProviderSetting.Mimo -> mimoProvider.generateSpeech(context, providerSetting, request)
        }
}
