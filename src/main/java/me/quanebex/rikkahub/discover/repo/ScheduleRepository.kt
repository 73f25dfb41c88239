/*
 * Reads and writes the schedules (to-dos and timed items) of the schedule page through ScheduleDAO.
 * Flows keep emitting as the table changes; suspend calls read or write once.
 */
package me.quanebex.rikkahub.discover.repo

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.ScheduleDAO
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

class ScheduleRepository(
    private val scheduleDAO: ScheduleDAO,
) {
    /** Every schedule, earliest start first. */
    fun getAllSchedules(): Flow<List<ScheduleEntity>> = scheduleDAO.getAllSchedules()

    /** The schedules not yet completed, earliest start first. */
    fun getAllPending(): Flow<List<ScheduleEntity>> = scheduleDAO.getAllPending()

    suspend fun getScheduleById(id: Long): ScheduleEntity? = scheduleDAO.getScheduleById(id)

    /** Returns the new row's id; an id of 0 lets the table assign one. */
    suspend fun insertSchedule(schedule: ScheduleEntity): Long = scheduleDAO.insertSchedule(schedule)

    suspend fun updateSchedule(schedule: ScheduleEntity) = scheduleDAO.updateSchedule(schedule)

    suspend fun deleteSchedule(id: Long) = scheduleDAO.deleteSchedule(id)
}
