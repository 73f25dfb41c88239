package me.quanebex.ai.provider

import kotlinx.coroutines.flow.Flow
import me.quanebex.ai.core.Tool
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage

/**
 * Talks to one kind of provider; each call takes the setting that says where and how.
 */
interface Provider<T : ProviderSetting> {
    suspend fun listModels(providerSetting: T): List<Model>

    /** The whole reply in one chunk. */
    suspend fun generateText(
        providerSetting: T,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): MessageChunk

    /** The reply piece by piece as it streams in; the last chunk carries the usage. */
    suspend fun streamText(
        providerSetting: T,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): Flow<MessageChunk>

    /** One vector for each of [texts], in order. */
    suspend fun generateEmbedding(providerSetting: T, model: Model, texts: List<String>): List<List<Float>>

    /** Relevance of each document to [query], best first. */
    suspend fun rerank(
        providerSetting: T,
        model: Model,
        query: String,
        documents: List<String>,
        topN: Int? = null,
    ): List<RerankResult>

    suspend fun generateImage(providerSetting: T, params: ImageGenerationParams): List<GeneratedImage>
}

/**
 * Sampling settings for one request. Null leaves a setting to the provider. A [thinkingBudget] of
 * 0 asks a reasoning model not to think.
 */
data class TextGenerationParams(
    val model: Model,
    val temperature: Float? = null,
    val topP: Float? = null,
    val topK: Int? = null,
    val maxTokens: Int? = null,
    val thinkingBudget: Int? = null,
    val tools: List<Tool> = emptyList(),
)

/** [index] is the document's place in the request. */
data class RerankResult(val index: Int, val relevanceScore: Float)

data class ImageGenerationParams(
    val model: Model,
    val prompt: String,
    val numOfImages: Int = 1,
)

/** [data] is the picture encoded in base64. */
data class GeneratedImage(val data: String, val mimeType: String)
