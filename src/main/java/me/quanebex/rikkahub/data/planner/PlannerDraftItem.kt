/*
 * One task's time block on a date, from startMinute to endMinute.
 */
package me.quanebex.rikkahub.data.planner

data class PlannerDraftItem(
    val eventId: Long?,
    val taskId: Long,
    val taskTitle: String,
    val date: String,
    val startMinute: Int,
    val endMinute: Int,
    val category: String
)
