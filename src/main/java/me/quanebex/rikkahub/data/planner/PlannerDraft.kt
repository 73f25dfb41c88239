/*
 * Groups draft schedule items under one draftId with a creation time.
 */
package me.quanebex.rikkahub.data.planner

data class PlannerDraft(
    val draftId: String,
    val items: List<PlannerDraftItem>,
    val createdAt: Long
)
