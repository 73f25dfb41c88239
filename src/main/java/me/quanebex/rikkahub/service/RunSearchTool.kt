/*
 * Runs at most one web search per round for a tool call. After a prior call it returns an error
 * object. Otherwise it queries the configured service, strips HTML tags from result text and cuts
 * each result to a size budget. It returns the results twice, under items and results, with
 * different field names.
 */
package me.quanebex.rikkahub.service

import android.util.Log
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.search.SearchService
import me.quanebex.search.SearchServiceOptions

private suspend fun runSearchTool(
    element: JsonElement,
    searchCounter: () -> Int,
    onSearchCalled: () -> Unit,
    settings: Settings,
    idx: Int
): JsonElement {
    // The caller's counter is read before onSearchCalled, so once it reaches 1, later calls get
    // only the error.
    if (searchCounter() >= 1) {
        return buildJsonObject {
            put(
                "error",
                "你本轮已调用过一次搜索工具，请整合现有信息回答用户，或询问用户是否要继续查询。"
            )
        }
    }
    onSearchCalled()

    // An out-of-range idx falls back to SearchServiceOptions.DEFAULT.
    val service = settings.searchServices.getOrElse(
        index = idx,
        defaultValue = { SearchServiceOptions.DEFAULT }
    )
    val n = 6
    val commonOptions = settings.searchCommonOptions.copy(resultSize = n)

    // Arguments that are not a JSON object become an empty object, and a failed search throws.
    val result = SearchService.getService(service).search(
        params = element as? JsonObject ?: JsonObject(emptyMap()),
        commonOptions = commonOptions,
        serviceOptions = service,
    ).getOrThrow()

    // Log raw data before any processing to see what the engine actually returned
    result.items.forEachIndexed { i, item ->
        Log.v("ChatService", "Raw Item [$i]: ${item.title} (${item.url})")
    }

    // 仅移除 HTML 标签，尽量保留原始内容；再对总载荷做一次保守的预算控制
    val cleaned = result.items.map { item ->
        item.copy(text = item.text.replace(Regex("<[^>]*>"), "").trim())
    }

    val countForBudget = n.coerceAtLeast(1)
    val budget = 12_000
    // With n = 6, 12000 / 6 = 2000, which is inside the 1500..4000 clamp, so each item keeps up to
    // 2000 characters.
    val perItem = (budget / countForBudget).coerceIn(1500, 4000)

    val finalItems = cleaned.take(n).map {
        it.copy(text = it.text.take(perItem))
    }

    return buildJsonObject {
        put(
            "items",
            JsonArray(
                finalItems.map {
                    // link and snippet repeat url and text, so both field-name sets are present.
                    buildJsonObject {
                        put("title", it.title)
                        put("url", it.url)
                        put("text", it.text)
                        put("link", it.url)
                        put("snippet", it.text)
                    }
                }
            )
        )
        put(
            "results",
            JsonArray(
                finalItems.map {
                    buildJsonObject {
                        put("title", it.title)
                        put("link", it.url)
                        put("snippet", it.text)
                    }
                }
            )
        )
    }
}
