package me.quanebex.rikkahub.core.data.db.entity

/**
 * One row of token_usage: the tokens one assistant used on one date (ISO yyyy-MM-dd).
 */
data class TokenUsageEntity(
    val id: Long = 0,
    val assistantId: String,
    val date: String,
    val promptTokens: Long = 0,
    val completionTokens: Long = 0,
    val cachedTokens: Long = 0,
)
