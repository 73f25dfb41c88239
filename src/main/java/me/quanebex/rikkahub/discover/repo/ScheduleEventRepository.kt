/*
 * Wraps the schedule and schedule-event DAOs behind one repository. Reads come in two kinds: Flows
 * that keep emitting, and suspend calls that read once. Writes that touch both a task and its
 * events go through the transaction runner so they happen together.
 */
package me.quanebex.rikkahub.discover.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import me.quanebex.rikkahub.core.data.db.DbTransactionRunner
import me.quanebex.rikkahub.core.data.db.dao.ScheduleDAO
import me.quanebex.rikkahub.core.data.db.dao.ScheduleEventDAO
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEventEntity

/**
 * 日程事件仓储。
 */
class ScheduleEventRepository(
    private val scheduleDAO: ScheduleDAO,
    private val eventDAO: ScheduleEventDAO,
    private val transactionRunner: DbTransactionRunner,
) {

    // ── 响应式查询 ──

    fun observeEventsForDate(epochDay: Long): Flow<List<ScheduleEventEntity>> =
        eventDAO.observeEventsForDate(epochDay)

    fun observeScheduledTaskIds(): Flow<List<Long>> =
        eventDAO.observeScheduledTaskIds()

    // ── 一次性快照查询 ──

    suspend fun getEventById(id: Long): ScheduleEventEntity? =
        eventDAO.getEventById(id)

    suspend fun countEventsForTask(taskId: Long): Int =
        eventDAO.countEventsForTask(taskId)

    /**
     * Pass excludeEventId when editing, so the event being moved is not counted against itself.
     */
    suspend fun hasOverlap(epochDay: Long, startMinute: Int, endMinute: Int, excludeEventId: Long? = null): Boolean {
        val events = eventDAO.getEventsForDate(epochDay)
        // Intervals are half-open, so edges may touch: an existing event from 60 to 120 and a new
        // one from 120 to 180 give 120 < 120, which is false, so there is no overlap.
        return events
            .filter { excludeEventId == null || it.id != excludeEventId }
            .any { startMinute < it.endTime && endMinute > it.startTime }
    }

    // ── 写入操作 ──

    suspend fun insertEvent(event: ScheduleEventEntity): Long =
        eventDAO.insertEvent(event)

    suspend fun updateEvent(event: ScheduleEventEntity) {
        eventDAO.updateEvent(event)
    }

    suspend fun deleteEvent(id: Long) {
        eventDAO.deleteEvent(id)
    }

    // ── 事务操作 ──

    suspend fun createTodoWithEvent(
        todo: ScheduleEntity,
        eventBuilder: (taskId: Long) -> ScheduleEventEntity,
    ): Long = transactionRunner.runInTransaction {
        // The new task's generated id is passed to eventBuilder, which links the event to its
        // task.
        val taskId = scheduleDAO.insertSchedule(todo)
        eventDAO.insertEvent(eventBuilder(taskId))
    }

    /**
     * Reads a single snapshot by taking the first emission of the observing query.
     */
    suspend fun getEventsForTask(taskId: Long): List<ScheduleEventEntity> =
        eventDAO.observeEventsForTask(taskId).first()

    /**
     * Re-inserts a task and its events in one runInTransaction call.
     */
    suspend fun restoreScheduleWithEvents(todo: ScheduleEntity, events: List<ScheduleEventEntity>) {
        transactionRunner.runInTransaction {
            scheduleDAO.insertSchedule(todo)
            events.forEach { eventDAO.insertEvent(it) }
        }
    }
}
