/*
 * Pairs one schedule event with its owning task, which may be null.
 */
package me.quanebex.rikkahub.discover.repo

import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEventEntity

data class ScheduleEventWithTask(
    val event: ScheduleEventEntity,
    val task: ScheduleEntity?,
)
