/*
 * Stand-in for an OpenAI-style LLM provider: chat completions and the Responses API (whole or
 * streamed by server-sent events), /models, /embeddings, /rerank and /images/generations, under
 * http://127.0.0.1:<free port>/v1. Every answer is computed from the request: the reply repeats the
 * last user message, a tool is called when the request offers one whose name the message contains,
 * with the JSON object that follows the name as its arguments (else the message in each parameter),
 * a chat completion's text reply stops after max_tokens words, a tool result is answered with its
 * content, embeddings count the words of the text, rerank scores count the query words found in
 * each document, and an image is one colour made from the prompt. The request bodies are kept in
 * [requests] for tests to read; [pieceDelayMs] slows a streamed reply down, piece by piece.
 */
package me.quanebex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class OpenAIStandIn(private val models: List<String>) : AutoCloseable {
    val requests = CopyOnWriteArrayList<JsonObject>()

    @Volatile
    var pieceDelayMs = 0L

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/v1/") { exchange -> exchange.use { handle(it) } }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v1"

    override fun close() = server.stop(0)

    private sealed interface Reply
    private data class Text(val text: String) : Reply
    private data class Call(val id: String, val name: String, val arguments: String) : Reply

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v1")
        if (exchange.requestMethod == "GET" && path == "/models") {
            return exchange.sendJson(buildJsonObject {
                putJsonArray("data") { models.forEach { addJsonObject { put("id", it); put("object", "model") } } }
            })
        }
        val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        requests += body
        val stream = body["stream"]?.jsonPrimitive?.boolean == true
        when (path) {
            "/chat/completions" -> chatCompletions(exchange, body, stream)
            "/responses" -> responses(exchange, body, stream)
            "/embeddings" -> exchange.sendJson(buildJsonObject {
                putJsonArray("data") {
                    // The input must be an array here, and each vector has 16 entries whatever
                    // model or dimensions field is sent, while the OpenAI API also takes a single
                    // string and sizes its vectors by model.
                    body["input"]!!.jsonArray.forEachIndexed { index, text ->
                        addJsonObject {
                            put("index", index)
                            putJsonArray("embedding") { embed(text.jsonPrimitive.content).forEach { add(it) } }
                        }
                    }
                }
            })

            "/rerank" -> {
                val query = words(body["query"]!!.jsonPrimitive.content).toSet()
                exchange.sendJson(buildJsonObject {
                    putJsonArray("results") {
                        body["documents"]!!.jsonArray.forEachIndexed { index, doc ->
                            val found = words(doc.jsonPrimitive.content).toSet().count { it in query }
                            addJsonObject { put("index", index); put("relevance_score", found.toFloat() / query.size) }
                        }
                    }
                })
            }

            "/images/generations" -> exchange.sendJson(buildJsonObject {
                putJsonArray("data") {
                    repeat(body["n"]?.jsonPrimitive?.int ?: 1) {
                        // The size and quality fields are ignored: every image is 32x32, whereas
                        // the OpenAI API renders the size it is asked for.
                        addJsonObject { put("b64_json", picture(body["prompt"]!!.jsonPrimitive.content)) }
                    }
                }
            })

            else -> exchange.sendResponseHeaders(404, -1)
        }
    }

    private fun chatCompletions(exchange: HttpExchange, body: JsonObject, stream: Boolean) {
        val messages = body["messages"]!!.jsonArray.map { it.jsonObject }
        val last = messages.last()
        val reply = if (last["role"]?.jsonPrimitive?.content == "tool") {
            Text("The tool answered: ${last["content"]!!.jsonPrimitive.content}")
        } else {
            reply(messages.last { it["role"]?.jsonPrimitive?.content == "user" }.text(), body["tools"]?.jsonArray
                ?.map { it.jsonObject["function"]!!.jsonObject })
        }.let { reply ->
            val limit = body["max_tokens"]?.jsonPrimitive?.int
            if (reply is Text && limit != null) Text(pieces(reply.text).take(limit).joinToString("")) else reply
        }
        // Usage counts words rather than tokens, so its numbers will not match what the OpenAI API
        // reports for the same text.
        val usage = usage(messages.sumOf { words(it.text()).size }, reply, "prompt_tokens", "completion_tokens")
        val model = body["model"]!!.jsonPrimitive.content
        if (!stream) {
            // The object and created fields, which the OpenAI API puts in every completion, are
            // left out here.
            return exchange.sendJson(buildJsonObject {
                put("id", "chatcmpl-${requests.size}")
                put("model", model)
                putJsonArray("choices") {
                    addJsonObject {
                        put("index", 0)
                        putJsonObject("message") {
                            put("role", "assistant")
                            when (reply) {
                                is Text -> put("content", reply.text)
                                is Call -> putJsonArray("tool_calls") { addJsonObject { toolCall(reply, reply.arguments) } }
                            }
                        }
                        // The finish_reason stays stop even when max_tokens has cut the text
                        // short, whereas the OpenAI API reports length in that case.
                        put("finish_reason", if (reply is Call) "tool_calls" else "stop")
                    }
                }
                put("usage", usage)
            })
        }
        exchange.sendEvents { send ->
            fun chunk(delta: JsonObject, finish: String? = null) = send(null, buildJsonObject {
                put("id", "chatcmpl-${requests.size}")
                put("model", model)
                putJsonArray("choices") {
                    addJsonObject { put("index", 0); put("delta", delta); finish?.let { put("finish_reason", it) } }
                }
            })
            // No chunk here carries role assistant, while the OpenAI API sends it in the delta of
            // the first chunk.
            when (reply) {
                is Text -> pieces(reply.text).forEach {
                    Thread.sleep(pieceDelayMs)
                    chunk(buildJsonObject { put("content", it) })
                }
                // The first piece names the call, the rest carry its arguments by index only.
                is Call -> {
                    val half = reply.arguments.length / 2
                    chunk(buildJsonObject { putJsonArray("tool_calls") { addJsonObject { toolCall(reply, "") } } })
                    listOf(reply.arguments.take(half), reply.arguments.drop(half)).forEach { part ->
                        chunk(buildJsonObject {
                            putJsonArray("tool_calls") {
                                addJsonObject { put("index", 0); putJsonObject("function") { put("arguments", part) } }
                            }
                        })
                    }
                }
            }
            chunk(buildJsonObject {}, if (reply is Call) "tool_calls" else "stop")
            if (body["stream_options"]?.jsonObject?.get("include_usage")?.jsonPrimitive?.boolean == true) {
                send(null, buildJsonObject { putJsonArray("choices") {}; put("usage", usage) })
            }
            send(null, null)
        }
    }

    private fun responses(exchange: HttpExchange, body: JsonObject, stream: Boolean) {
        // The input must be an array of items here; the OpenAI Responses API also accepts a plain
        // string, which fails at this line.
        val input = body["input"]!!.jsonArray.map { it.jsonObject }
        val last = input.last()
        val reply = if (last["type"]?.jsonPrimitive?.content == "function_call_output") {
            Text("The tool answered: ${last["output"]!!.jsonPrimitive.content}")
        } else {
            reply(input.last { it["role"]?.jsonPrimitive?.content == "user" }.text(), body["tools"]?.jsonArray?.map { it.jsonObject })
        }
        val usage = usage(input.sumOf { words(it.text()).size }, reply, "input_tokens", "output_tokens")
        val item = when (reply) {
            is Text -> buildJsonObject {
                put("type", "message")
                put("role", "assistant")
                putJsonArray("content") { addJsonObject { put("type", "output_text"); put("text", reply.text) } }
            }

            is Call -> buildJsonObject {
                put("type", "function_call")
                put("call_id", reply.id)
                put("name", reply.name)
                put("arguments", reply.arguments)
            }
        }
        val response = buildJsonObject {
            put("id", "resp-${requests.size}")
            put("model", body["model"]!!.jsonPrimitive.content)
            putJsonArray("output") { add(item) }
            put("usage", usage)
        }
        if (!stream) return exchange.sendJson(response)
        // Only text deltas, or a single output_item.done for a call, are sent, followed by
        // response.completed; the OpenAI Responses stream also sends response.created,
        // output_item.added, content part events and function_call_arguments.delta.
        exchange.sendEvents { send ->
            when (reply) {
                is Text -> pieces(reply.text).forEach { piece ->
                    send("response.output_text.delta", buildJsonObject { put("type", "response.output_text.delta"); put("delta", piece) })
                }

                is Call -> send("response.output_item.done", buildJsonObject { put("type", "response.output_item.done"); put("item", item) })
            }
            send("response.completed", buildJsonObject { put("type", "response.completed"); put("response", response) })
        }
    }

    /**
     * Calls the first offered tool the text names: a JSON object after the name is the call's
     * arguments, else each of its parameters is filled with the text.
     */
    private fun reply(text: String, tools: List<JsonObject>?): Reply {
        val tool = tools?.firstOrNull { text.contains(it["name"]!!.jsonPrimitive.content) }
            ?: return Text("You said: $text")
        val given = runCatching { Json.parseToJsonElement(text.substringAfter(tool["name"]!!.jsonPrimitive.content)).jsonObject }
        val arguments = given.getOrNull() ?: buildJsonObject {
            (tool["parameters"]?.jsonObject?.get("properties") as? JsonObject)?.keys?.forEach { put(it, text) }
        }
        return Call("call_${requests.size}", tool["name"]!!.jsonPrimitive.content, arguments.toString())
    }

    private fun JsonObjectBuilder.toolCall(call: Call, arguments: String) {
        put("index", 0)
        put("id", call.id)
        put("type", "function")
        putJsonObject("function") { put("name", call.name); put("arguments", arguments) }
    }

    private fun usage(prompt: Int, reply: Reply, promptKey: String, completionKey: String): JsonObject {
        val completion = words(if (reply is Text) reply.text else (reply as Call).arguments).size
        return buildJsonObject {
            put(promptKey, prompt)
            put(completionKey, completion)
            put("total_tokens", prompt + completion)
        }
    }

    /** The text of a chat message or input item, whether its content is a string or a list of parts. */
    private fun JsonObject.text(): String = when (val content = this["content"]) {
        is JsonPrimitive -> content.contentOrNull.orEmpty()
        is JsonArray -> content.mapNotNull { it.jsonObject["text"]?.jsonPrimitive?.contentOrNull }.joinToString(" ")
        else -> ""
    }

    private fun words(text: String) = text.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }

    /** The text cut after each space, so the pieces join back to it. */
    private fun pieces(text: String) = Regex("\\S+\\s*|\\s+").findAll(text).map { it.value }.toList()

    /** Word counts in 16 buckets by word hash, scaled to length 1. */
    private fun embed(text: String): List<Float> {
        val vector = FloatArray(16)
        words(text).forEach { vector[Math.floorMod(it.hashCode(), 16)] += 1f }
        val norm = sqrt(vector.sumOf { (it * it).toDouble() }).toFloat().takeIf { it > 0f } ?: 1f
        return vector.map { it / norm }
    }

    /** A 32x32 PNG in one colour taken from the prompt's hash, base64-encoded. */
    private fun picture(prompt: String): String {
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color(prompt.hashCode() and 0xFFFFFF)
        graphics.fillRect(0, 0, 32, 32)
        graphics.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun HttpExchange.sendJson(json: JsonElement) {
        val bytes = json.toString().encodeToByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.write(bytes)
    }

    /** Streams server-sent events; a null payload sends `[DONE]`. */
    private fun HttpExchange.sendEvents(block: ((event: String?, data: JsonObject?) -> Unit) -> Unit) {
        responseHeaders.add("Content-Type", "text/event-stream")
        sendResponseHeaders(200, 0)
        block { event, data ->
            val text = (event?.let { "event: $it\n" } ?: "") + "data: ${data ?: "[DONE]"}\n\n"
            responseBody.write(text.encodeToByteArray())
            responseBody.flush()
        }
    }
}
