/*
 * Turns text into embedding vectors with the embedding model chosen in the settings, for memory
 * retrieval and lorebook entries.
 */
package me.quanebex.rikkahub.core.data.ai

interface EmbeddingService {
    /**
     * Embeds [text] and names the model that did it, so a stored vector is compared only with
     * vectors of the same model. [assistantId] names the assistant the text belongs to. Throws when
     * no embedding model is chosen or the provider fails.
     */
    suspend fun embedWithModelId(text: String, assistantId: String? = null): EmbeddingResult
}

/**
 * One vector per embedded text, and the app's id (Model.id) of the model that made them.
 */
data class EmbeddingResult(
    val embeddings: List<List<Float>>,
    val modelId: String,
)
