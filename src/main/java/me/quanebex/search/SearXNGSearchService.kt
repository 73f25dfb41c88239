/*
 * Runs a web search against a SearXNG instance for the search tool. The query in the tool's params
 * becomes a GET to the instance's search path that asks for JSON. The results in the reply are cut
 * to the common result size and mapped into SearchResultItems. runCatching catches every failure,
 * from a missing query to a bad status or an unreadable body, and returns it as a failed Result
 * instead of throwing. All calls share one OkHttp client and one decoder.
 */
package me.quanebex.search

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** GET {url}/search?q=...&format=json，取前 resultSize 条结果。 */
object SearXNGSearchService : SearchService<SearchServiceOptions.SearXNGOptions> {
    /**
     * After connecting, an instance has 60 s between reads to answer.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * A SearXNG reply carries many fields besides results, and ignoreUnknownKeys lets the decoder
     * skip them.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    private data class SearXNGResponse(val results: List<SearXNGResult> = emptyList())

    @Serializable
    private data class SearXNGResult(val title: String = "", val url: String = "", val content: String = "")

    override suspend fun search(
        params: JsonObject,
        commonOptions: SearchCommonOptions,
        serviceOptions: SearchServiceOptions.SearXNGOptions,
    ): Result<SearchResult> = withContext(Dispatchers.IO) {
        runCatching {
            val query = params["query"]?.jsonPrimitive?.content ?: error("query is required")
            // A trailing slash is dropped from the instance address before the search segment is
            // added. toHttpUrl throws on a malformed address, which ends up as a failed Result.
            val url = serviceOptions.url.trimEnd('/').toHttpUrl().newBuilder()
                .addPathSegment("search")
                .addQueryParameter("q", query)
                .addQueryParameter("format", "json")
                .build()
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) error("SearXNG request failed: ${response.code} $body")
                // With resultSize 10 and 25 results, the first 10 are kept. Fewer results pass
                // through whole. A negative resultSize makes take throw, which runCatching also
                // catches.
                SearchResult(
                    items = json.decodeFromString(SearXNGResponse.serializer(), body).results
                        .take(commonOptions.resultSize)
                        .map { SearchResultItem(title = it.title, url = it.url, text = it.content) }
                )
            }
        }
    }
}
