/*
 * Orders candidate documents by relevance to a query with the rerank model chosen in the settings.
 */
package me.quanebex.rikkahub.core.data.ai

import me.quanebex.ai.provider.RerankResult

interface RerankService {
    /**
     * The documents' places in [documents] with their relevance to [query], best first; null when
     * no rerank model is chosen, so callers keep their own order.
     */
    suspend fun rerank(query: String, documents: List<String>, topN: Int? = null): List<RerankResult>?
}
