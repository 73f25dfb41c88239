/*
 * The client side of the Model Context Protocol (JSON-RPC 2.0 over HTTP) for the two transports
 * McpServerConfig names. Only what the app does with a server: initialize, list its tools, call one.
 */
package me.quanebex.rikkahub.data.ai.mcp

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import me.quanebex.ai.core.InputSchema
import me.quanebex.rikkahub.common.jsonInstant
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSource

private val JSON_MEDIA_TYPE = "application/json".toMediaType()

internal class McpException(message: String) : IOException(message)

/**
 * Subclasses supply only the transport, and connect must run before listTools or callTool so the
 * server sees the initialize handshake first; for streamable HTTP, that is also when the session
 * id is picked up.
 */
internal abstract class McpClient(
    protected val client: OkHttpClient,
    protected val config: McpServerConfig,
) : AutoCloseable {
    // Shared by every request on this client and atomic, so concurrent calls get distinct ids
    // starting at 1; the SSE client matches answers by this numeric id.
    private val nextId = AtomicLong(1)

    /** Sends one JSON-RPC message; returns the response to a request, null for a notification. */
    protected abstract suspend fun send(message: JsonObject): JsonObject?

    protected fun Request.Builder.serverHeaders(): Request.Builder = apply {
        // Blank names are skipped, and because header() replaces a previous value, a repeated name
        // keeps its last value.
        config.commonOptions.headers.forEach { (name, value) -> if (name.isNotBlank()) header(name, value) }
    }

    // The build block runs after serverHeaders, so a header set there, such as Accept or
    // Mcp-Session-Id, replaces a user-configured header of the same name.
    protected fun post(url: String, message: JsonObject, build: Request.Builder.() -> Unit = {}): Request =
        Request.Builder()
            .url(url)
            .post(message.toString().toRequestBody(JSON_MEDIA_TYPE))
            .serverHeaders()
            .apply(build)
            .build()

    // The response is unwrapped into result or an exception; for example, an error
    // {"code":-32601,"message":"Method not found"} on tools/list throws "tools/list: Method not
    // found".
    private suspend fun request(method: String, params: JsonObject): JsonObject {
        val response = send(buildJsonObject {
            put("jsonrpc", "2.0")
            // The id is what makes send treat this as a request and wait for an answer; without
            // it, send returns null and this method throws "no response".
            put("id", nextId.getAndIncrement())
            put("method", method)
            put("params", params)
        }) ?: throw McpException("$method: no response")
        (response["error"] as? JsonObject)?.let { error ->
            throw McpException("$method: ${error["message"]?.jsonPrimitive?.contentOrNull ?: error}")
        }
        // A result that is missing or not an object becomes an empty object rather than an error.
        return response["result"] as? JsonObject ?: JsonObject(emptyMap())
    }

    suspend fun connect() {
        request("initialize", buildJsonObject {
            put("protocolVersion", PROTOCOL_VERSION)
            putJsonObject("capabilities") {}
            putJsonObject("clientInfo") {
                put("name", "rikkahub")
                put("version", "1.0")
            }
        })
        // This notification has no id, so send returns without waiting for an answer.
        send(buildJsonObject {
            put("jsonrpc", "2.0")
            put("method", "notifications/initialized")
        })
    }

    // A missing tools array gives an empty list, a tool without a name gets "", and a tool without
    // a schema gets empty properties and null required.
    suspend fun listTools(): List<McpTool> =
        (request("tools/list", JsonObject(emptyMap()))["tools"] as? JsonArray).orEmpty().map { element ->
            val tool = element.jsonObject
            val schema = tool["inputSchema"] as? JsonObject
            McpTool(
                name = tool["name"]?.jsonPrimitive?.contentOrNull.orEmpty(),
                description = tool["description"]?.jsonPrimitive?.contentOrNull,
                inputSchema = InputSchema.Obj(
                    properties = schema?.get("properties") as? JsonObject ?: JsonObject(emptyMap()),
                    required = (schema?.get("required") as? JsonArray)?.map { it.jsonPrimitive.content },
                ),
            )
        }

    /** The call's result object as the server gives it (content list, isError). */
    suspend fun callTool(name: String, arguments: JsonObject): JsonElement =
        request("tools/call", buildJsonObject {
            put("name", name)
            put("arguments", arguments)
        })

    companion object {
        // Sent as protocolVersion in the initialize request.
        const val PROTOCOL_VERSION = "2025-03-26"

        // The when is exhaustive over the sealed config, so a new transport subtype fails to
        // compile here until it gets a client.
        fun create(client: OkHttpClient, config: McpServerConfig): McpClient = when (config) {
            is McpServerConfig.SseTransportServer -> SseMcpClient(client, config)
            is McpServerConfig.StreamableHTTPServer -> StreamableHttpMcpClient(client, config)
        }
    }
}

/** One server-sent event: its name ("message" when not given) and its data lines joined. */
private data class ServerEvent(val name: String, val data: String)

/** Reads events until [onEvent] returns false or the stream ends. */
private fun BufferedSource.readEvents(onEvent: (ServerEvent) -> Boolean) {
    /**
     * A blank line ends an event and resets the name to "message"; for example, "event: endpoint",
     * "data: /m?s=1", "" gives ServerEvent("endpoint", "/m?s=1"). Lines like id: or comments are
     * ignored, an event with no data is dropped, and an event still open when the stream ends is
     * lost.
     */
    var name = "message"
    val data = StringBuilder()
    while (true) {
        val line = readUtf8Line() ?: return
        when {
            line.isEmpty() -> {
                if (data.isNotEmpty() && !onEvent(ServerEvent(name, data.toString()))) return
                name = "message"
                data.clear()
            }

            line.startsWith("event:") -> name = line.removePrefix("event:").trim()
            line.startsWith("data:") -> {
                if (data.isNotEmpty()) data.append('\n')
                // Several data lines in one event are joined with newlines; trimStart removes all
                // leading whitespace, not just one space.
                data.append(line.removePrefix("data:").trimStart())
            }
        }
    }
}

private fun Response.checked(): Response {
    // Reading the body here consumes it, and only its first 300 characters go into the message.
    if (!isSuccessful) throw McpException("HTTP $code: ${body?.string().orEmpty().take(300)}")
    return this
}

/**
 * Streamable HTTP: each message is posted to the server's URL; a request's answer is the JSON body
 * or, when the server streams, the event that carries the request's id. The session id the server
 * gives on initialize goes with every later message.
 */
internal class StreamableHttpMcpClient(client: OkHttpClient, config: McpServerConfig) : McpClient(client, config) {
    /**
     * Volatile because send runs on IO threads, and the id written by one call is read by the
     * next.
     */
    @Volatile
    private var sessionId: String? = null

    override suspend fun send(message: JsonObject): JsonObject? = withContext(Dispatchers.IO) {
        val request = post(config.url, message) {
            header("Accept", "application/json, text/event-stream")
            sessionId?.let { header("Mcp-Session-Id", it) }
        }
        client.newCall(request).execute().use { response ->
            response.checked()
            // Any response that carries the header replaces the stored id, not just the initialize
            // response.
            response.header("Mcp-Session-Id")?.let { sessionId = it }
            // Notifications return null after the status check, without reading the body.
            val id = message["id"] ?: return@withContext null
            val body = response.body ?: throw McpException("empty response")
            // startsWith lets a value such as "text/event-stream; charset=utf-8" count as a
            // stream.
            if (response.header("Content-Type").orEmpty().startsWith("text/event-stream")) {
                var answer: JsonObject? = null
                body.source().readEvents { event ->
                    val json = runCatching { jsonInstant.parseToJsonElement(event.data).jsonObject }.getOrNull()
                    if (json?.get("id") == id) answer = json
                    // Returning false once the answer is found stops reading, so events after it
                    // are not consumed; use then closes the response.
                    answer == null
                }
                answer ?: throw McpException("stream ended without a response")
            } else {
                jsonInstant.parseToJsonElement(body.string()).jsonObject
            }
        }
    }

    override fun close() {}
}

/**
 * The HTTP+SSE transport: a GET on the server's URL opens an event stream whose first "endpoint"
 * event names where to post messages; answers come back on the stream as "message" events.
 */
internal class SseMcpClient(client: OkHttpClient, config: McpServerConfig) : McpClient(client, config) {
    /**
     * Completed by the first endpoint event; a later one makes complete return false and is
     * ignored.
     */
    private val endpoint = CompletableDeferred<String>()
    private val pending = ConcurrentHashMap<Long, CompletableDeferred<JsonObject>>()

    /**
     * A read timeout of 0 disables it, so a stream that stays quiet between answers is not cut
     * off.
     */
    private val stream: Call = client.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build()
        .newCall(Request.Builder().url(config.url).header("Accept", "text/event-stream").serverHeaders().build())

    /**
     * The stream opens as soon as the client is constructed, so send can wait for the endpoint
     * before connect does anything.
     */
    init {
        stream.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = fail(e)

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        it.checked().body!!.source().readEvents { event ->
                            when (event.name) {
                                "endpoint" -> endpoint.complete(config.url.toHttpUrl().resolve(event.data)!!.toString())
                                "message" -> {
                                    val json = jsonInstant.parseToJsonElement(event.data).jsonObject
                                    // A message whose id is missing, non-numeric, or not pending
                                    // is dropped.
                                    json["id"]?.jsonPrimitive?.longOrNull?.let { id -> pending.remove(id)?.complete(json) }
                                }
                            }
                            // Every event returns true, so reading continues until the stream ends
                            // or fails.
                            true
                        }
                    }
                    // A normal end of the stream is also treated as a failure, so anyone waiting
                    // on the endpoint or an answer gets an error instead of hanging.
                    fail(McpException("event stream closed"))
                } catch (e: IOException) {
                    fail(e)
                } catch (e: Exception) {
                    fail(McpException(e.toString()))
                }
            }
        })
    }

    @Volatile
    private var failure: IOException? = null

    /**
     * Failing the endpoint makes a later send's await throw, and failing every pending answer
     * releases each caller waiting in send.
     */
    private fun fail(e: IOException) {
        failure = e
        endpoint.completeExceptionally(e)
        pending.values.forEach { it.completeExceptionally(e) }
        pending.clear()
    }

    override suspend fun send(message: JsonObject): JsonObject? {
        val url = endpoint.await()
        val id = (message["id"] as? JsonPrimitive)?.longOrNull
        // The waiter is registered before the POST, so an answer that arrives on the stream before
        // the POST returns still finds it.
        val answer = id?.let { CompletableDeferred<JsonObject>().also { deferred -> pending[it] = deferred } }
        failure?.let { throw it }
        withContext(Dispatchers.IO) {
            // Only the status of the POST matters; the answer itself comes back on the event
            // stream.
            client.newCall(post(url, message)).execute().use { it.checked() }
        }
        return answer?.await()
    }

    /**
     * Cancelling the call makes the stream reader fail, which ends it and fails any pending
     * waiters.
     */
    override fun close() = stream.cancel()
}
