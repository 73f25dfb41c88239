/*
 * Fetches one URL with a blocking OkHttp call that sends a desktop browser User-Agent. It parses
 * the HTML with Jsoup and returns the visible body text, capped at 5000 characters, together with
 * the HTTP status. A non-success status and any other exception both become {"error": ...}.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Request
import org.jsoup.Jsoup

internal class WebPageReaderFunction(
    private val url: String,
    private val tools: LocalTools
) {
    suspend operator fun invoke(toolScope: CoroutineScope): JsonObject {
        return try {
            val request = Request.Builder()
                .url(url)
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
                )
                .build()
            // execute blocks the calling thread, and use closes the response even when an
            // exception is thrown inside.
            tools.okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // This is caught below, so a 404 reaches the caller as an error object
                    // containing "HTTP 404".
                    throw Exception("HTTP ${response.code}")
                }

                // A missing body parses as an empty document, so the content is empty.
                val html = response.body?.string() ?: ""
                // Passing the URL as the base lets Jsoup resolve relative links in the page.
                val doc = Jsoup.parse(html, url)

                // Remove non-content elements
                doc.select("script, style, noscript, iframe, head").remove()

                // Get text content
                val text = doc.body().text()

                val max = 5000
                buildJsonObject {
                    put("content", text.take(max))
                    put("status", response.code)
                    // The note appears only when text was cut; for example, 7200 characters yields
                    // the first 5000 plus the note.
                    if (text.length > max) {
                        put(
                            "note",
                            "内容过长，已截断。如果需要更多内容或特定解析，请尝试使用 eval_python。"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            buildJsonObject { put("error", "访问失败: ${e.message}") }
        }
    }
}
