/*
 * One row of schedule_events: a task (a schedules row) placed on a day, as an epoch day and a
 * start and end minute of that day.
 */
package me.quanebex.rikkahub.core.data.db.entity

/**
 * date is the epoch day (LocalDate.toEpochDay); startTime and endTime are minutes from midnight,
 * so an event from 9:00 to 10:30 has 540 and 630.
 */
data class ScheduleEventEntity(
    val id: Long = 0,
    val taskId: Long,
    val date: Long,
    val startTime: Int,
    val endTime: Int,
    val category: String = "user",
    val eventType: String = "TASK",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
)
