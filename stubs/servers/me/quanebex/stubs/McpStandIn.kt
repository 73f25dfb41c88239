/*
 * Stand-in for an MCP server (Model Context Protocol, JSON-RPC 2.0) on both transports the app
 * speaks: streamable HTTP at http://127.0.0.1:<free port>/mcp and HTTP+SSE at .../sse (whose
 * "endpoint" event names .../messages?sessionId=...). It lists and runs one small real tool,
 * word_count, which counts the words of its "text" argument.
 */
package me.quanebex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.OutputStream
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class McpStandIn : AutoCloseable {
    private val httpSessions = ConcurrentHashMap.newKeySet<String>()
    private val sseStreams = ConcurrentHashMap<String, OutputStream>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/mcp") { exchange -> exchange.use { streamableHttp(it) } }
        createContext("/sse") { exchange -> openEventStream(exchange) }
        createContext("/messages") { exchange -> exchange.use { ssePost(it) } }
        start()
    }

    private val base get() = "http://127.0.0.1:${server.address.port}"
    val streamableHttpUrl get() = "$base/mcp"
    val sseUrl get() = "$base/sse"

    override fun close() {
        sseStreams.values.forEach { runCatching { it.close() } }
        server.stop(0)
    }

    private fun streamableHttp(exchange: HttpExchange) {
        val message = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val method = message["method"]!!.jsonPrimitive.content
        if (method != "initialize" && exchange.requestHeaders.getFirst("Mcp-Session-Id") !in httpSessions) {
            return exchange.sendResponseHeaders(400, -1)
        }
        if (method == "initialize") {
            val session = UUID.randomUUID().toString().also { httpSessions += it }
            exchange.responseHeaders.add("Mcp-Session-Id", session)
        }
        val answer = answer(message) ?: return exchange.sendResponseHeaders(202, -1)
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun openEventStream(exchange: HttpExchange) {
        val session = UUID.randomUUID().toString()
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        sseStreams[session] = out
        out.event("endpoint", "/messages?sessionId=$session")
    }

    private fun ssePost(exchange: HttpExchange) {
        val session = exchange.requestURI.query.orEmpty().removePrefix("sessionId=")
        val out = sseStreams[session] ?: return exchange.sendResponseHeaders(404, -1)
        val message = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        exchange.sendResponseHeaders(202, -1)
        answer(message)?.let { out.event("message", it.toString()) }
    }

    private fun OutputStream.event(name: String, data: String) = synchronized(this) {
        write("event: $name\ndata: $data\n\n".toByteArray())
        flush()
    }

    /** The JSON-RPC response to [message]; null for a notification. */
    private fun answer(message: JsonObject): JsonObject? {
        val id = message["id"] ?: return null
        val params = message["params"] as? JsonObject
        return buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", id)
            when (message["method"]!!.jsonPrimitive.content) {
                "initialize" -> putJsonObject("result") {
                    put("protocolVersion", params!!["protocolVersion"]!!)
                    putJsonObject("capabilities") { putJsonObject("tools") {} }
                    putJsonObject("serverInfo") { put("name", "mcp-stand-in"); put("version", "1.0") }
                }

                "tools/list" -> putJsonObject("result") {
                    putJsonArray("tools") {
                        addJsonObject {
                            put("name", "word_count")
                            put("description", "Counts the words of a text.")
                            putJsonObject("inputSchema") {
                                put("type", "object")
                                putJsonObject("properties") { putJsonObject("text") { put("type", "string") } }
                                putJsonArray("required") { add(kotlinx.serialization.json.JsonPrimitive("text")) }
                            }
                        }
                    }
                }

                "tools/call" -> putJsonObject("result") {
                    val text = params!!["arguments"]!!.jsonObject["text"]!!.jsonPrimitive.content
                    val count = text.split(Regex("\\s+")).count { it.isNotEmpty() }
                    putJsonArray("content") { addJsonObject { put("type", "text"); put("text", "$count words") } }
                    put("isError", false)
                }

                else -> putJsonObject("error") { put("code", -32601); put("message", "Method not found") }
            }
        }
    }
}
