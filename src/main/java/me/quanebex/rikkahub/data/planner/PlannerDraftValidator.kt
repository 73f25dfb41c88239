/*
 * Parses the dates and times a planner draft is given: a date as yyyy-MM-dd and a time slot as two
 * HH:mm times on that date, where the end must come after the start. Anything that does not parse
 * gives null, and the facade reports it.
 */
package me.quanebex.rikkahub.data.planner

import java.time.LocalDate
import java.time.LocalTime

object PlannerDraftValidator {

    /** One draft item as the caller gives it: a new slot for [taskId] or a new time for [eventId]. */
    data class ItemInput(
        val taskId: Long?,
        val eventId: Long?,
        val date: String?,
        val startTime: String?,
        val endTime: String?,
    )

    /** A slot on [date] from [startMinute] to [endMinute], in minutes from midnight. */
    data class ParsedTime(
        val date: LocalDate,
        val startMinute: Int,
        val endMinute: Int,
    )

    fun parseDate(text: String?): LocalDate? {
        if (text.isNullOrBlank()) return null
        return runCatching { LocalDate.parse(text.trim()) }.getOrNull()
    }

    fun parseTime(date: String?, startTime: String?, endTime: String?): ParsedTime? {
        val day = parseDate(date) ?: return null
        val start = parseMinute(startTime) ?: return null
        val end = parseMinute(endTime) ?: return null
        if (end <= start) return null
        return ParsedTime(day, start, end)
    }

    private fun parseMinute(text: String?): Int? {
        if (text.isNullOrBlank()) return null
        val time = runCatching { LocalTime.parse(text.trim()) }.getOrNull() ?: return null
        return time.hour * 60 + time.minute
    }
}
