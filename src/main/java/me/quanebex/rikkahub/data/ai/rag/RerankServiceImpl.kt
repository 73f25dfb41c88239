/*
 * The rerank service of the app: calls the rerank endpoint of the provider that serves the rerank
 * model chosen in the settings.
 */
package me.quanebex.rikkahub.data.ai.rag

import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.RerankResult
import me.quanebex.rikkahub.core.data.ai.RerankService
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider

class RerankServiceImpl(
    private val settingsStore: SettingsStore,
    private val providerManager: ProviderManager,
) : RerankService {
    override suspend fun rerank(query: String, documents: List<String>, topN: Int?): List<RerankResult>? {
        val settings = settingsStore.settingsFlow.value
        val model = settings.rerankModelId?.let { settings.findModelById(it) } ?: return null
        val provider = model.findProvider(settings.providers) ?: return null
        if (documents.isEmpty()) return emptyList()
        return providerManager.getProviderByType(provider).rerank(provider, model, query, documents, topN)
    }
}
