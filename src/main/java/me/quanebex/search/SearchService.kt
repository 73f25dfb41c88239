/*
 * Defines the contract of a search backend and the shapes it returns. getService maps each options
 * subtype to its implementation.
 */
package me.quanebex.search

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** 一种搜索服务的实现；params 是搜索工具的参数，"query" 为查询词。 */
interface SearchService<T : SearchServiceOptions> {
    suspend fun search(
        params: JsonObject,
        commonOptions: SearchCommonOptions,
        serviceOptions: T,
    ): Result<SearchResult>

    companion object {
        // The when covers every options subtype, so adding a subtype breaks compilation here until
        // it is mapped.
        @Suppress("UNCHECKED_CAST")
        fun <T : SearchServiceOptions> getService(options: T): SearchService<T> =
            when (options as SearchServiceOptions) {
                is SearchServiceOptions.SearXNGOptions -> SearXNGSearchService
            } as SearchService<T>
    }
}

/** 各服务共用的搜索选项。 */
@Serializable
data class SearchCommonOptions(
    val resultSize: Int = 10,
)

data class SearchResult(
    val items: List<SearchResultItem>,
)

data class SearchResultItem(
    val title: String,
    val url: String,
    val text: String,
)
