/*
 * Emits the schedules for one date by asking the DAO for that day's range in epoch milliseconds,
 * from local midnight to the next local midnight.
 */
package me.quanebex.rikkahub.ui.pages.discover

import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

/**
 * 该日期的日程列表 flow
 */
internal class SchedulesForDateFlow(
    private val date: LocalDate,
    private val vm: DiaryVM,
) {
    suspend operator fun invoke(collector: FlowCollector<List<ScheduleEntity>>) {
        val startOfDay = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Using plusDays keeps daylight-saving days at their real length of 23 or 25 hours.
        val endOfDay = date.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        collector.emitAll(vm.scheduleDao.getSchedulesForDay(startOfDay, endOfDay))
    }
}
