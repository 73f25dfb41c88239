/*
 * One scheduled event as the planner reports it: the task it belongs to, its date (yyyy-MM-dd) and
 * its slot in minutes from midnight.
 */
package me.quanebex.rikkahub.data.planner

data class PlannerEventInfo(
    val eventId: Long,
    val taskId: Long,
    val taskTitle: String,
    val date: String,
    val startMinute: Int,
    val endMinute: Int,
    val isCompleted: Boolean,
    val category: String,
) {
    val completed: Boolean get() = isCompleted

    /** The slot as "HH:mm-HH:mm". */
    fun timeLabel(): String = "%02d:%02d-%02d:%02d".format(
        startMinute / 60, startMinute % 60, endMinute / 60, endMinute % 60,
    )
}
