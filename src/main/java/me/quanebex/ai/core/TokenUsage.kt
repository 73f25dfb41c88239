package me.quanebex.ai.core

import kotlinx.serialization.Serializable

/**
 * Token counts a provider reports for one reply.
 */
@Serializable
data class TokenUsage(
    val promptTokens: Int = 0,
    val completionTokens: Int = 0,
    val cachedTokens: Int = 0,
    val totalTokens: Int = 0,
)
