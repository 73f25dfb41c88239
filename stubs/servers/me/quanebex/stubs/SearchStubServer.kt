/*
 * Stands in for a SearXNG instance's JSON search (/search?q=...&format=json). It answers from a
 * small local corpus: a page matches when every word of the query appears in its title or text,
 * ignoring case.
 */
package me.quanebex.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class SearchStubServer : AutoCloseable {
    data class Page(val title: String, val url: String, val content: String)

    val corpus = listOf(
        Page("Kotlin coroutines guide", "https://docs.example/kotlin/coroutines", "Coroutines let Kotlin code suspend without blocking a thread."),
        Page("Kotlin flows", "https://docs.example/kotlin/flow", "A flow emits values one after another, built on coroutines."),
        Page("Baking sourdough bread", "https://food.example/sourdough", "Sourdough <b>bread</b> rises with a starter instead of yeast."),
        Page("Rye bread at home", "https://food.example/rye", "Rye bread is dense and keeps for a week."),
        Page("The moon's phases", "https://sky.example/moon", "The moon goes from new to full and back in about 29.5 days."),
    )

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.serve {
                val query = it.requestURI.rawQuery.orEmpty().split("&")
                    .map { pair -> pair.substringBefore("=") to URLDecoder.decode(pair.substringAfter("="), "UTF-8") }
                    .toMap()
                // Without format=json this answers 404, whereas SearXNG answers with an HTML page.
                if (!it.requestURI.path.endsWith("/search") || query["format"] != "json") {
                    return@serve it.reply(404, "no such endpoint".toByteArray())
                }
                val words = query["q"].orEmpty().lowercase().split(Regex("\\s+")).filter { w -> w.isNotBlank() }
                val results = corpus.filter { page ->
                    words.all { w -> page.title.lowercase().contains(w) || page.content.lowercase().contains(w) }
                }
                // Results come in corpus order with only these three fields; SearXNG ranks them
                // and adds fields such as engine and score.
                val body = buildJsonObject {
                    put("query", query["q"])
                    putJsonArray("results") {
                        results.forEach { page ->
                            addJsonObject {
                                put("title", page.title)
                                put("url", page.url)
                                put("content", page.content)
                            }
                        }
                    }
                }
                it.reply(200, body.toString().toByteArray())
            }
        }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}
