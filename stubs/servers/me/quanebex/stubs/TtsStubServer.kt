/*
 * Stands in for the speech synthesis services the TTS providers call: OpenAI-style /audio/speech,
 * ElevenLabs text-to-speech, Azure cognitiveservices/v1 (SSML), Gemini generateContent, MiniMax
 * t2a_v2 and MiMo chat/completions audio. Each answers with a 440 Hz tone in 24 kHz 16-bit mono
 * PCM whose length follows the text: 60 ms per character.
 * Also MiniMax's voice tools: /v1/files/upload keeps an uploaded sample under an id made from its
 * bytes, /v1/voice_clone accepts only an id uploaded for "voice_clone", and /v1/voice_design names
 * a voice after its prompt and answers the preview text's tone as hex.
 */
package me.quanebex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class TtsStubServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange -> exchange.serve { handle(it) } }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** MiniMax uploads: file id to the purpose it was uploaded for. */
    private val uploads = ConcurrentHashMap<Long, String>()

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path.endsWith("/v1/files/upload")) return upload(exchange)
        val body = exchange.requestBody.readBytes().decodeToString()
        when {
            path.endsWith("/audio/speech") -> {
                val request = json(body)
                // OpenAI answers mp3 when response_format is not given; this stub accepts only pcm
                // and refuses every other format with 400.
                if (request.string("response_format") != "pcm") return exchange.reply(400, "only pcm".toByteArray())
                exchange.reply(200, tone(request.string("input")))
            }
            // The output_format query parameter is ignored and raw PCM comes back, whereas
            // ElevenLabs defaults to MP3.
            path.contains("/v1/text-to-speech/") -> exchange.reply(200, tone(json(body).string("text")))
            // The X-Microsoft-OutputFormat header is ignored: Azure picks the audio format from
            // it, but this stub always sends 24 kHz PCM with no header.
            path.endsWith("/cognitiveservices/v1") -> exchange.reply(200, tone(ssmlText(body)))
            path.endsWith(":generateContent") -> {
                val text = json(body)["contents"]!!.jsonArray[0].jsonObject["parts"]!!.jsonArray[0].jsonObject.string("text")
                val data = Base64.getEncoder().encodeToString(tone(text))
                exchange.reply(200, """{"candidates":[{"content":{"parts":[{"inlineData":
                    {"mimeType":"audio/L16;codec=pcm;rate=24000","data":"$data"}}]}}]}""".toByteArray())
            }
            // The audio_setting field is ignored; the hex is always raw 24 kHz PCM, whatever
            // sample rate or format the request asks for.
            path.endsWith("/v1/t2a_v2") -> {
                val hex = tone(json(body).string("text")).joinToString("") { "%02x".format(it) }
                exchange.reply(200, """{"data":{"audio":"$hex"},"base_resp":{"status_code":0,"status_msg":"success"}}""".toByteArray())
            }
            path.endsWith("/chat/completions") -> {
                val text = json(body)["messages"]!!.jsonArray.last().jsonObject.string("content")
                val data = Base64.getEncoder().encodeToString(tone(text))
                exchange.reply(200, """{"choices":[{"message":{"role":"assistant","audio":{"data":"$data"}}}]}""".toByteArray())
            }
            path.endsWith("/v1/voice_clone") -> {
                val request = json(body)
                val fileId = request["file_id"]!!.jsonPrimitive.long
                val reply = if (uploads[fileId] != "voice_clone") {
                    minimaxStatus(2013, "file_id $fileId was not uploaded for voice_clone")
                } else {
                    minimaxStatus(0, "success", "\"voice_id\":\"${request.string("voice_id")}\",")
                }
                exchange.reply(200, reply.toByteArray())
            }
            path.endsWith("/v1/voice_design") -> {
                val request = json(body)
                val prompt = request.string("prompt")
                val reply = if (prompt.isBlank()) {
                    minimaxStatus(2013, "prompt is empty")
                } else {
                    val hex = tone(request.string("preview_text")).joinToString("") { "%02x".format(it) }
                    minimaxStatus(0, "success", "\"voice_id\":\"ttv-voice-${crc(prompt.toByteArray())}\",\"trial_audio\":\"$hex\",")
                }
                exchange.reply(200, reply.toByteArray())
            }
            else -> exchange.reply(404, "no such endpoint".toByteArray())
        }
    }

    /** A multipart form with "purpose" and "file": the file is kept under the CRC-32 of its bytes. */
    private fun upload(exchange: HttpExchange) {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        val body = exchange.requestBody.readBytes().toString(Charsets.ISO_8859_1)
        val parts = body.split("--$boundary").mapNotNull { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }.toMap()
        val bytes = parts["file"]?.toByteArray(Charsets.ISO_8859_1)
        val purpose = parts["purpose"]
        if (bytes == null || bytes.isEmpty() || purpose == null) {
            return exchange.reply(200, minimaxStatus(2013, "file and purpose are required").toByteArray())
        }
        val fileId = crc(bytes)
        uploads[fileId] = purpose
        exchange.reply(200, minimaxStatus(0, "success", "\"file\":{\"file_id\":$fileId,\"bytes\":${bytes.size},\"purpose\":\"$purpose\"},").toByteArray())
    }

    private fun minimaxStatus(code: Int, message: String, fields: String = "") =
        "{$fields\"base_resp\":{\"status_code\":$code,\"status_msg\":\"$message\"}}"

    private fun crc(bytes: ByteArray) = CRC32().apply { update(bytes) }.value

    private fun json(body: String) = Json.parseToJsonElement(body).jsonObject

    private fun JsonObject.string(key: String) = this[key]!!.jsonPrimitive.content

    private fun ssmlText(ssml: String) = ssml.replace(Regex("<[^>]*>"), "")
        .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&")

    companion object {
        const val SAMPLE_RATE = 24_000
        const val MS_PER_CHAR = 60

        /** The tone for [text]: text.length × 60 ms of 16-bit little-endian samples. */
        fun tone(text: String): ByteArray {
            val samples = text.length * MS_PER_CHAR * SAMPLE_RATE / 1000
            val pcm = ByteArray(samples * 2)
            for (i in 0 until samples) {
                val v = (sin(2 * PI * 440 * i / SAMPLE_RATE) * 8000).toInt()
                pcm[2 * i] = v.toByte()
                pcm[2 * i + 1] = (v shr 8).toByte()
            }
            return pcm
        }
    }
}

/** Runs [handler] and always closes the exchange. */
internal fun HttpExchange.serve(handler: (HttpExchange) -> Unit) {
    try {
        handler(this)
    } finally {
        close()
    }
}

internal fun HttpExchange.reply(code: Int, bytes: ByteArray) {
    // No Content-Type is set, so JSON answers arrive without the application/json header the real
    // services send.
    sendResponseHeaders(code, bytes.size.toLong())
    responseBody.write(bytes)
}
