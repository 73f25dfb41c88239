/*
 * Holds the schedule page's to-dos: the pending list (priority first, then urgency), today's
 * progress for the discover card, and the writes the page asks for. Deleting a to-do takes a
 * snapshot of it and its planner events first, so the page can offer an undo.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.discover.repo.ScheduleEventRepository
import me.quanebex.rikkahub.discover.repo.ScheduleRepository

class ScheduleViewModel(
    private val scheduleRepository: ScheduleRepository,
    private val eventRepository: ScheduleEventRepository,
) : ViewModel() {
    val allSchedules: StateFlow<List<ScheduleEntity>> = scheduleRepository.getAllSchedules()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val allPendingSchedules: StateFlow<List<ScheduleEntity>> = scheduleRepository.getAllPending()
        .map { it.sortedWith(UrgencyComparator(PriorityComparator())) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val completedSchedules: StateFlow<List<ScheduleEntity>> = allSchedules
        .map { list -> list.filter { it.isCompleted } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** To-dos that start today, by the device's zone. */
    private val todaySchedules = allSchedules.map { list ->
        val zone = ZoneId.systemDefault()
        val start = LocalDate.now().atStartOfDay(zone).toInstant().toEpochMilli()
        val end = LocalDate.now().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        list.filter { it.startTime in start until end }
    }

    val todayCompletedCount: StateFlow<Int> = todaySchedules
        .map { list -> list.count { it.isCompleted } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /** Share of today's to-dos that are done, 0 when there are none. */
    val todayProgress: StateFlow<Float> = todaySchedules
        .map { list -> if (list.isEmpty()) 0f else list.count { it.isCompleted }.toFloat() / list.size }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0f)

    val unfinishedCount: StateFlow<Int> = allPendingSchedules
        .map { it.size }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /** Adds a user to-do; a blank title adds nothing. */
    fun addSchedule(title: String, content: String = "", priority: Int = 1, urgency: Int = 1) {
        if (title.isBlank()) return
        viewModelScope.launch {
            scheduleRepository.insertSchedule(
                ScheduleEntity(
                    title = title.trim(),
                    content = content.trim(),
                    startTime = System.currentTimeMillis(),
                    priority = priority,
                    urgency = urgency,
                )
            )
        }
    }

    fun updateSchedule(schedule: ScheduleEntity) {
        viewModelScope.launch {
            scheduleRepository.updateSchedule(schedule.copy(updatedAt = System.currentTimeMillis()))
        }
    }

    fun toggleComplete(schedule: ScheduleEntity) {
        updateSchedule(schedule.copy(isCompleted = !schedule.isCompleted))
    }

    fun deleteSchedule(id: Long) {
        viewModelScope.launch { scheduleRepository.deleteSchedule(id) }
    }

    /**
     * Deletes the to-do and its planner events, and returns what [restore] needs to put them back.
     */
    suspend fun deleteWithUndo(schedule: ScheduleEntity): ScheduleDeleteUndo {
        val events = eventRepository.getEventsForTask(schedule.id)
        events.forEach { eventRepository.deleteEvent(it.id) }
        scheduleRepository.deleteSchedule(schedule.id)
        return ScheduleDeleteUndo(schedule, events)
    }

    fun restore(undo: ScheduleDeleteUndo) {
        viewModelScope.launch { eventRepository.restoreScheduleWithEvents(undo.task, undo.events) }
    }
}
