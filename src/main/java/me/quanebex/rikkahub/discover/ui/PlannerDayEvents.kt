/*
 * Pairs one calendar date with the schedule events shown for it.
 */
package me.quanebex.rikkahub.discover.ui

import java.time.LocalDate
import me.quanebex.rikkahub.discover.repo.ScheduleEventWithTask

data class PlannerDayEvents(
    val date: LocalDate,
    val events: List<ScheduleEventWithTask>,
)
