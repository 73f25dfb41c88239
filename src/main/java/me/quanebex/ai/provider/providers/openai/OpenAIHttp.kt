package me.quanebex.ai.provider.providers.openai

import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.ai.core.TokenUsage
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

internal val openAIJson = Json { ignoreUnknownKeys = true }

private val JSON_MEDIA_TYPE = "application/json".toMediaType()

/** A request to [path] under the provider's base URL; a null body makes it a GET. */
internal fun ProviderSetting.OpenAI.request(path: String, body: JsonObject? = null): Request =
    Request.Builder()
        .url(baseUrl.trimEnd('/') + "/" + path.trimStart('/'))
        .header("Authorization", "Bearer $apiKey")
        .apply { if (body != null) post(body.toString().toRequestBody(JSON_MEDIA_TYPE)) }
        .build()

/** Sends the request and returns the JSON reply; a status other than 2xx throws with the body. */
internal suspend fun OkHttpClient.callJson(request: Request): JsonObject = withContext(Dispatchers.IO) {
    newCall(request).execute().use { response ->
        val text = response.checked().body?.string().orEmpty()
        openAIJson.parseToJsonElement(text).jsonObject
    }
}

/**
 * The `data:` payloads of a server-sent event stream, up to `[DONE]` or the end of the body.
 * Cancelling the collector closes the connection.
 */
internal fun OkHttpClient.streamEvents(request: Request): Flow<JsonObject> = flow {
    newCall(request).execute().use { response ->
        val source = response.checked().body!!.source()
        while (true) {
            val line = source.readUtf8Line() ?: break
            if (!line.startsWith("data:")) continue
            val data = line.removePrefix("data:").trim()
            if (data == "[DONE]") break
            if (data.isNotEmpty()) emit(openAIJson.parseToJsonElement(data).jsonObject)
        }
    }
}.flowOn(Dispatchers.IO)

private fun Response.checked(): Response {
    if (!isSuccessful) throw IOException("HTTP $code: ${body?.string().orEmpty().take(500)}")
    return this
}

/** Reads the usage object of either API (prompt/completion or input/output token names). */
internal fun JsonElement?.parseUsage(): TokenUsage? {
    val usage = this as? JsonObject ?: return null
    fun count(vararg keys: String) = keys.firstNotNullOfOrNull { usage[it]?.jsonPrimitive?.intOrNull } ?: 0
    val details = (usage["prompt_tokens_details"] ?: usage["input_tokens_details"]) as? JsonObject
    val prompt = count("prompt_tokens", "input_tokens")
    val completion = count("completion_tokens", "output_tokens")
    return TokenUsage(
        promptTokens = prompt,
        completionTokens = completion,
        cachedTokens = details?.get("cached_tokens")?.jsonPrimitive?.int ?: 0,
        totalTokens = usage["total_tokens"]?.jsonPrimitive?.intOrNull ?: (prompt + completion),
    )
}

/** A quoted message as the chat shows it: its sender, then its content. */
internal fun UIMessagePart.Quote.toRequestText(): String = "$senderName: $content"

/** A user message's text as sent: its quotes and its own text, in the order of its parts. */
internal fun UIMessage.toRequestText(): String = parts.mapNotNull { part ->
    when (part) {
        is UIMessagePart.Text -> part.text
        is UIMessagePart.Quote -> part.toRequestText()
        else -> null
    }
}.joinToString("\n")

/** The image as an address the API can fetch: local files are sent inline as a data URL. */
internal fun UIMessagePart.Image.toRequestUrl(): String {
    if (!url.startsWith("file:")) return url
    val file = File(URI(url))
    val mime = when (file.extension.lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "webp" -> "image/webp"
        "gif" -> "image/gif"
        else -> "image/png"
    }
    return "data:$mime;base64," + Base64.getEncoder().encodeToString(file.readBytes())
}
