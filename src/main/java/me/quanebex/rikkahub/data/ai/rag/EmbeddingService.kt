/*
 * The embedding service of the app: calls the embeddings endpoint of the provider that serves the
 * embedding model chosen in the settings.
 */
package me.quanebex.rikkahub.data.ai.rag

import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.core.data.ai.EmbeddingResult
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider

/**
 * Each call reads the current settings snapshot, so a newly chosen embedding model is used from
 * the next call on.
 */
class EmbeddingService(
    private val settingsStore: SettingsStore,
    private val providerManager: ProviderManager,
) : me.quanebex.rikkahub.core.data.ai.EmbeddingService {
    override suspend fun embedWithModelId(text: String, assistantId: String?): EmbeddingResult {
        val settings = settingsStore.settingsFlow.value
        // A missing model id, or an id no longer among the settings' models, throws
        // IllegalStateException; RerankServiceImpl returns null in the same case.
        val model = settings.embeddingModelId?.let { settings.findModelById(it) }
            ?: error("No embedding model is selected")
        val provider = model.findProvider(settings.providers) ?: error("No provider serves the embedding model")
        // The text is sent as a one-element batch, and the result carries the vectors together
        // with the model's id as a string.
        val vectors = providerManager.getProviderByType(provider).generateEmbedding(provider, model, listOf(text))
        return EmbeddingResult(embeddings = vectors, modelId = model.id.toString())
    }
}
