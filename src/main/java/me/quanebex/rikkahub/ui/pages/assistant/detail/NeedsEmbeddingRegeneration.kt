/*
 * Reports whether any memory lacks an embedding or was embedded by a model other than the target.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

internal fun needsEmbeddingRegeneration(
    memories: List<me.quanebex.rikkahub.core.data.model.AssistantMemory>,
    targetEmbeddingModelId: String
): Boolean {
    return memories.any { memory ->
        val matchesTarget =
            memory.embeddingModelId == targetEmbeddingModelId || memory.embeddingModelId == null
        !memory.hasEmbedding || !matchesTarget
    }
}
