/*
 * Runs one web-search tool call and returns its results as JSON, or an error or note object when
 * the retry guard blocks or nothing is found. The call asks SearchRetryGuard first and reports
 * back to it only after a search returns. The guard must be consulted before the search and told
 * the outcome after it, so its state follows every call. Settings picks the search service by
 * index and supplies common options with the result size forced to 6. Item text is stripped of
 * HTML tags and cut to a fixed length before the JSON is built.
 */
package me.quanebex.rikkahub.service

import android.util.Log
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import me.quanebex.rikkahub.data.ai.SearchRetryGuard
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.search.SearchService
import me.quanebex.search.SearchServiceOptions

internal suspend fun searchToolLambda(
    element: JsonElement,
    searchRetryGuard: SearchRetryGuard,
    settings: Settings,
    idx: Int,
): JsonElement {
        // When the guard blocks, no search service is created and the reply has only an error
        // field.
        if (searchRetryGuard.shouldBlockSearch()) {
            return buildJsonObject {
                put("error", searchRetryGuard.blockedMessage())
            }
        }
        // An idx outside the configured list uses SearchServiceOptions.DEFAULT instead of
        // throwing.
        val options = settings.searchServices.getOrElse(idx) {
            SearchServiceOptions.DEFAULT
        }
        val searchOptions = settings.searchCommonOptions.copy(
            resultSize = 6,
        )

        // Non-object arguments fall back to an empty parameter object
        val params = element as? JsonObject ?: JsonObject(emptyMap())

        val searchService = SearchService.getService(options)
        // getOrThrow rethrows a failed search to the caller, so the guard hears neither
        // noteEmptyResult nor noteResultsFound for that call.
        val result = searchService.search(params, searchOptions, options).getOrThrow()

        result.items.forEachIndexed { index, item ->
            Log.v("ChatService", "Raw Item [$index]: ${item.title} (${item.url})")
        }

        val htmlTagRegex = "<[^>]*>".toRegex()
        val resultCount = 6
        // With 6 results, 12000 / 6 = 2000, which lies inside 1500..4000, so each text keeps at
        // most 2000 characters.
        val maxContentPerResult = (12000 / resultCount.coerceAtLeast(1)).coerceIn(1500, 4000)
        val limitedItems = result.items
            .take(resultCount)
            .map { item ->
                item.copy(text = item.text.replace(htmlTagRegex, "").trim().take(maxContentPerResult))
            }

        // The empty reply still carries both arrays, so readers of either shape see the same keys.
        if (limitedItems.isEmpty()) {
            return buildJsonObject {
                putJsonArray("items") { }
                putJsonArray("results") { }
                put("note", JsonPrimitive(searchRetryGuard.noteEmptyResult()))
            }
        }

        searchRetryGuard.noteResultsFound()

        // The same data is written twice: "items" holds title/url/text plus link/snippet aliases,
        // and "results" holds only title/link/snippet.
        return buildJsonObject {
            val items = limitedItems.map { item ->
                buildJsonObject {
                    put("title", item.title)
                    put("url", item.url)
                    put("text", item.text)
                    put("link", item.url)
                    put("snippet", item.text)
                }
            }
            putJsonArray("items") {
                items.forEach { add(it) }
            }
            putJsonArray("results") {
                limitedItems.forEach { item ->
                    add(
                        buildJsonObject {
                            put("title", item.title)
                            put("link", item.url)
                            put("snippet", item.text)
                        }
                    )
                }
            }
        }
}
