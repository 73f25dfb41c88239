/*
 * Outcome of building a draft, with its valid items and messages.
 */
package me.quanebex.rikkahub.data.planner

data class PlannerDraftResult(
    val success: Boolean,
    val draftId: String?,
    val validItems: List<PlannerDraftItem>,
    val warnings: List<String>,
    val issues: List<String>
)
