/*
 * Saves planner draft items as schedule events and reports what was saved. Each item with an event
 * id updates that stored event, and each item without one inserts a new event.
 */
package me.quanebex.rikkahub.data.planner

import java.time.LocalDate
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEventEntity

/**
 * Results follow the order of ops, and mapNotNull drops updates whose event was not found. Dates
 * are stored as epoch-day counts. An unparseable date throws, which ends the whole save partway
 * through.
 */
internal suspend fun PlannerFacade.saveDraftSaved(ops: List<PlannerDraftItem>): List<PlannerSaveResult.SavedEventInfo> = ops.mapNotNull { item ->
        if (item.eventId != null) {
            // Items whose event no longer exists are skipped
            scheduleEventDAO.getEventById(item.eventId)?.let { existing ->
                scheduleEventDAO.updateEvent(
                    existing.copy(
                        date = LocalDate.parse(item.date).toEpochDay(),
                        startTime = item.startMinute,
                        endTime = item.endMinute,
                        category = item.category,
                        updatedAt = System.currentTimeMillis(),
                    )
                )
                // The reported values come from the draft item, not from a reread of the updated
                // row.
                PlannerSaveResult.SavedEventInfo(
                    eventId = item.eventId,
                    taskId = item.taskId,
                    taskTitle = item.taskTitle,
                    date = item.date,
                    startMinute = item.startMinute,
                    endMinute = item.endMinute,
                )
            }
        } else {
            // The id returned by the insert becomes the saved event's id in the result.
            val newId = scheduleEventDAO.insertEvent(
                ScheduleEventEntity(
                    taskId = item.taskId,
                    date = LocalDate.parse(item.date).toEpochDay(),
                    startTime = item.startMinute,
                    endTime = item.endMinute,
                    category = item.category,
                )
            )
            PlannerSaveResult.SavedEventInfo(
                eventId = newId,
                taskId = item.taskId,
                taskTitle = item.taskTitle,
                date = item.date,
                startMinute = item.startMinute,
                endMinute = item.endMinute,
            )
        }
    }
