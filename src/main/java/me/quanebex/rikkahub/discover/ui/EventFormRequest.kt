/*
 * Describes how an event form should open: on a blank slot, on a slot preset with a task, or on an
 * existing event to edit. The companion factories derive the starting date and minute range, and
 * each stamps a fresh formId from the nanosecond clock.
 */
package me.quanebex.rikkahub.discover.ui

import java.time.LocalDate
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.discover.repo.ScheduleEventWithTask

data class EventFormRequest(
    val formId: Long,
    val editEventId: Long?,
    val presetTaskId: Long?,
    val initialTitle: String?,
    val initialDate: LocalDate,
    val initialStartMinute: Int,
    val initialEndMinute: Int,
) {
    companion object {
        private fun nextFormId(): Long = System.nanoTime()

        fun newAt(date: LocalDate, startMinute: Int): EventFormRequest {
            // The end is one hour after the start, capped at the day's last minute: a start of
            // 1400 gives 1439, not 1460.
            val end = (startMinute + 60).coerceAtMost(DAY_LAST_MINUTE)
            return EventFormRequest(nextFormId(), null, null, null, date, startMinute, end)
        }

        fun forTask(task: ScheduleEntity, date: LocalDate, startMinute: Int): EventFormRequest {
            val end = (startMinute + 60).coerceAtMost(DAY_LAST_MINUTE)
            return EventFormRequest(nextFormId(), null, task.id, task.title, date, startMinute, end)
        }

        /**
         * event.date is read as an epoch day, and the task id and title stay null when the event
         * has no task.
         */
        fun edit(item: ScheduleEventWithTask): EventFormRequest = EventFormRequest(
            formId = nextFormId(),
            editEventId = item.event.id,
            presetTaskId = item.task?.id,
            initialTitle = item.task?.title,
            initialDate = LocalDate.ofEpochDay(item.event.date),
            initialStartMinute = item.event.startTime,
            initialEndMinute = item.event.endTime,
        )
    }
}
