/*
 * Orders schedules with the highest priority first; priorities 3 and 1 put 3 before 1.
 */
package me.quanebex.rikkahub.discover.ui

import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

class PriorityComparator : Comparator<ScheduleEntity> {
    override fun compare(a: ScheduleEntity, b: ScheduleEntity): Int {
        // Sort descending by priority
        return b.priority.compareTo(a.priority)
    }
}
