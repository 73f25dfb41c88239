package me.quanebex.tts.provider.providers

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import me.quanebex.tts.model.AudioChunk
import me.quanebex.tts.model.AudioFormat
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** 各联网供应商共用：大多数接口默认输出 24kHz 的 PCM。 */
internal const val DEFAULT_SAMPLE_RATE = 24_000

internal val ttsJson = Json { ignoreUnknownKeys = true }

internal fun JsonObject.toJsonBody(): RequestBody =
    toString().toRequestBody("application/json".toMediaType())

internal fun joinUrl(baseUrl: String, path: String): String = baseUrl.trimEnd('/') + path

/** 执行请求并把响应体边读边发出；非 2xx 时抛出带响应内容的异常。 */
internal fun OkHttpClient.audioStream(request: Request, format: AudioFormat, sampleRate: Int?): Flow<AudioChunk> = flow {
    newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            throw IOException("TTS request failed: ${response.code} ${response.body?.string().orEmpty()}")
        }
        val source = response.body!!.source()
        val buffer = ByteArray(16 * 1024)
        while (true) {
            val n = source.read(buffer)
            if (n == -1) break
            emit(AudioChunk(buffer.copyOf(n), format, sampleRate))
        }
    }
}.flowOn(Dispatchers.IO)

/** 执行请求并把响应体解析为 JSON 对象；非 2xx 时抛出带响应内容的异常。 */
internal fun OkHttpClient.jsonResponse(request: Request): JsonObject =
    newCall(request).execute().use { response ->
        val text = response.body?.string().orEmpty()
        if (!response.isSuccessful) throw IOException("TTS request failed: ${response.code} $text")
        ttsJson.parseToJsonElement(text).jsonObject
    }
