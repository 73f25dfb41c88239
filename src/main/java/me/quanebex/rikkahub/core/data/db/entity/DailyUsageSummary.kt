package me.quanebex.rikkahub.core.data.db.entity

/**
 * token_usage summed over all assistants for one date.
 */
data class DailyUsageSummary(
    val date: String,
    val promptTokens: Long,
    val completionTokens: Long,
    val cachedTokens: Long,
)
