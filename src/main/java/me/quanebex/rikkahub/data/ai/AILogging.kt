package me.quanebex.rikkahub.data.ai

import kotlin.uuid.Uuid

/**
 * One request GenerationHandler sent to a provider, for the developer page: the model, the
 * messages as sent, and the reply text or the error.
 */
data class AILogging(
    val id: Uuid = Uuid.random(),
    val timestamp: Long = System.currentTimeMillis(),
    val providerName: String,
    val modelId: String,
    val stream: Boolean,
    val toolNames: List<String>,
    val messageCount: Int,
    val request: String,
    val response: String? = null,
    val error: String? = null,
    val durationMs: Long = 0,
)
