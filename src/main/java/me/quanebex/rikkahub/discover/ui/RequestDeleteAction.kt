/*
 * Forwards a delete request for one captured schedule to the caller's requestDelete, with no
 * haptic.
 */
package me.quanebex.rikkahub.discover.ui

import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

internal class RequestDeleteAction(
    private val requestDelete: (ScheduleEntity) -> Unit,
    private val schedule: ScheduleEntity,
) : Function0<Unit> {
    override fun invoke() {
        requestDelete(schedule)
    }
}
