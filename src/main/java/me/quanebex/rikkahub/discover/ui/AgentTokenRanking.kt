/*
 * Holds one assistant's token counts for a ranking: prompt, completion, cached and total.
 */
package me.quanebex.rikkahub.discover.ui

data class AgentTokenRanking(
    val assistantId: String,
    val assistantName: String,
    val prompt: Int,
    val completion: Int,
    val cached: Int,
    val total: Int,
)
