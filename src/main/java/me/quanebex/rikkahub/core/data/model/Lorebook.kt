package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/**
 * A named set of entries that assistants can draw into their context; assistants list the ones
 * they use in enabledLorebookIds.
 */
@Serializable
data class Lorebook(
    val id: Uuid = Uuid.random(),
    val name: String = "",
    val description: String = "",
    val entries: List<LorebookEntry> = emptyList(),
)

/**
 * One entry of a lorebook. A RAG entry is found by meaning: [embedding] holds its prompt's vector
 * from the model [embeddingModelId], and [embedded] says the vector is current.
 */
@Serializable
data class LorebookEntry(
    val id: Uuid = Uuid.random(),
    val name: String = "",
    val enabled: Boolean = true,
    val activationType: LorebookActivationType = LorebookActivationType.ALWAYS,
    val prompt: String = "",
    val embedding: List<Float>? = null,
    val embedded: Boolean = false,
    val embeddingModelId: String? = null,
)

/**
 * How an entry gets into the context: always, or when retrieval finds it relevant.
 */
@Serializable
enum class LorebookActivationType { ALWAYS, RAG }
