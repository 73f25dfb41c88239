/*
 * Stands in for GitHub's release API as the update checker calls it:
 * GET /repos/{owner}/{repo}/releases/latest. It answers from a small release file
 * (src/test/resources/stubs/releases.json): the highest-versioned release of that repository that is
 * not a prerelease, with its page and asset addresses on this server; 404 when the repository has
 * none.
 */
package me.quanebex.stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.net.InetSocketAddress

class ReleaseStubServer : AutoCloseable {
    private val releases: List<JsonObject> = Json.parseToJsonElement(
        ReleaseStubServer::class.java.getResource("/stubs/releases.json")!!.readText()
    ).jsonArray.map { it.jsonObject }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/repos/") { exchange ->
            exchange.serve {
                val path = it.requestURI.path.removePrefix("/repos/")
                if (!path.endsWith("/releases/latest")) return@serve it.reply(404, "no such endpoint".toByteArray())
                val repo = path.removeSuffix("/releases/latest")
                // The highest version tag wins here, while GitHub picks the most recently created
                // release that is neither a draft nor a prerelease; drafts are not checked at all.
                val latest = releases
                    .filter { r -> r.string("repo") == repo && r["prerelease"]?.jsonPrimitive?.booleanOrNull != true }
                    .maxWithOrNull(compareBy<JsonObject, String>(versionOrder) { r -> r.string("tag_name").removePrefix("v") })
                    ?: return@serve it.reply(404, """{"message":"Not Found"}""".toByteArray())
                it.reply(200, answer(repo, latest).toString().toByteArray())
            }
        }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    private fun answer(repo: String, release: JsonObject): JsonObject {
        val tag = release.string("tag_name")
        return buildJsonObject {
            put("tag_name", tag)
            put("body", release.string("body"))
            put("html_url", "$baseUrl/$repo/releases/tag/$tag")
            putJsonArray("assets") {
                release["assets"]!!.jsonArray.forEach { name ->
                    add(buildJsonObject {
                        put("name", name.jsonPrimitive.content)
                        put("browser_download_url", "$baseUrl/$repo/releases/download/$tag/${name.jsonPrimitive.content}")
                    })
                }
            }
        }
    }

    private fun JsonObject.string(key: String) = this[key]!!.jsonPrimitive.content

    private val versionOrder = Comparator<String> { a, b ->
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 } - y.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
    }
}
