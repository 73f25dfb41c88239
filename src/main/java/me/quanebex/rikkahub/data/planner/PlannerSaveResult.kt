/*
 * Reports a planner save: a success flag, each stored event with its task, date and start/end
 * minutes, plus warnings, errors and one optional error.
 */
package me.quanebex.rikkahub.data.planner

data class PlannerSaveResult(
    val success: Boolean,
    val saved: List<SavedEventInfo>,
    val warnings: List<String>,
    val errors: List<String>,
    val error: String?,
) {
    data class SavedEventInfo(
        val eventId: Long,
        val taskId: Long,
        val taskTitle: String,
        val date: String,
        val startMinute: Int,
        val endMinute: Int,
    )
}
