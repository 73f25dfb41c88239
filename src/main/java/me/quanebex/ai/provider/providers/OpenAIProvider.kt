/*
 * Implements the Provider contract for OpenAI-style servers by building JSON bodies, sending them
 * through callJson with the setting's request helper, and mapping the JSON replies into the app's
 * types. Chat is not built here: generateText and streamText pick ChatCompletionsAPI or
 * ResponseAPI by the setting's useResponseApi flag and hand the whole call over. Both chat helpers
 * share this provider's OkHttpClient. A reply that lacks an expected key throws from the !! reads.
 */
package me.quanebex.ai.provider.providers

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.add
import me.quanebex.ai.provider.GeneratedImage
import me.quanebex.ai.provider.ImageGenerationParams
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.RerankResult
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.provider.providers.openai.ChatCompletionsAPI
import me.quanebex.ai.provider.providers.openai.ResponseAPI
import me.quanebex.ai.provider.providers.openai.callJson
import me.quanebex.ai.provider.providers.openai.request
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage
import okhttp3.OkHttpClient

/**
 * Any OpenAI-style server: chats go to the chat completions or the Responses API as the setting
 * says; models, embeddings, reranking and images to their own endpoints under the base URL.
 */
class OpenAIProvider(private val client: OkHttpClient) : Provider<ProviderSetting.OpenAI> {
    private val chatCompletionsAPI = ChatCompletionsAPI(client)
    private val responseAPI = ResponseAPI(client)

    /**
     * Each entry of the reply's data array becomes a Model with only modelId set, so every call
     * gives each model a fresh random id and ids from an earlier listing do not carry over.
     */
    override suspend fun listModels(providerSetting: ProviderSetting.OpenAI): List<Model> =
        client.callJson(providerSetting.request("/models"))["data"]!!.jsonArray.map {
            Model(modelId = it.jsonObject["id"]!!.jsonPrimitive.content)
        }

    /**
     * The flag is read on each call, so a changed setting switches APIs from the next request on.
     */
    override suspend fun generateText(
        providerSetting: ProviderSetting.OpenAI,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): MessageChunk = if (providerSetting.useResponseApi) {
        responseAPI.generateText(providerSetting, messages, params)
    } else {
        chatCompletionsAPI.generateText(providerSetting, messages, params)
    }

    override suspend fun streamText(
        providerSetting: ProviderSetting.OpenAI,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): Flow<MessageChunk> = if (providerSetting.useResponseApi) {
        responseAPI.streamText(providerSetting, messages, params)
    } else {
        chatCompletionsAPI.streamText(providerSetting, messages, params)
    }

    override suspend fun generateEmbedding(
        providerSetting: ProviderSetting.OpenAI,
        model: Model,
        texts: List<String>,
    ): List<List<Float>> {
        val body = buildJsonObject {
            put("model", model.modelId)
            putJsonArray("input") { texts.forEach { add(it) } }
        }
        // Items are sorted by their index field before mapping, so the result lines up with texts
        // even when the server returns them out of order, and an item without an index counts as
        // 0. Example: data with indexes 1 and 0 gives [vector for texts[0], vector for texts[1]].
        return client.callJson(providerSetting.request("/embeddings", body))["data"]!!.jsonArray
            .map { it.jsonObject }
            .sortedBy { it["index"]?.jsonPrimitive?.int ?: 0 }
            .map { item -> item["embedding"]!!.jsonArray.map { it.jsonPrimitive.float } }
    }

    override suspend fun rerank(
        providerSetting: ProviderSetting.OpenAI,
        model: Model,
        query: String,
        documents: List<String>,
        topN: Int?,
    ): List<RerankResult> {
        val body = buildJsonObject {
            put("model", model.modelId)
            put("query", query)
            putJsonArray("documents") { documents.forEach { add(it) } }
            // top_n is sent only when given; when it is null the key is left out of the body.
            topN?.let { put("top_n", it) }
        }
        // Results are sorted by relevance_score, highest first, whatever order the server used,
        // while index still points into documents. Example: scores 0.2 at index 0 and 0.9 at index
        // 1 give [(1, 0.9), (0, 0.2)].
        return client.callJson(providerSetting.request("/rerank", body))["results"]!!.jsonArray
            .map { it.jsonObject }
            .map { RerankResult(it["index"]!!.jsonPrimitive.int, it["relevance_score"]!!.jsonPrimitive.float) }
            .sortedByDescending { it.relevanceScore }
    }

    override suspend fun generateImage(
        providerSetting: ProviderSetting.OpenAI,
        params: ImageGenerationParams,
    ): List<GeneratedImage> {
        val body = buildJsonObject {
            put("model", params.model.modelId)
            put("prompt", params.prompt)
            put("n", params.numOfImages)
            // b64_json asks for the image bytes inline in the reply, which is what
            // GeneratedImage.data holds.
            put("response_format", "b64_json")
        }
        // Each data item becomes one image: a null b64_json becomes an empty string, and every
        // image is labelled image/png.
        return (client.callJson(providerSetting.request("/images/generations", body))["data"] as JsonArray).map {
            GeneratedImage(data = it.jsonObject["b64_json"]!!.jsonPrimitive.contentOrNull.orEmpty(), mimeType = "image/png")
        }
    }
}
