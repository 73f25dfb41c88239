/*
 * Wraps another schedule comparator and, only when that comparator returns 0, puts higher urgency
 * first; with equal base results, urgencies 2 and 5 put 5 first.
 */
package me.quanebex.rikkahub.discover.ui

import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

class UrgencyComparator(
    private val base: Comparator<ScheduleEntity>,
) : Comparator<ScheduleEntity> {
    override fun compare(a: ScheduleEntity, b: ScheduleEntity): Int {
        val cmp = base.compare(a, b)
        if (cmp != 0) return cmp
        // Ties are broken descending by urgency
        return b.urgency.compareTo(a.urgency)
    }
}
