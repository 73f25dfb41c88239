package me.quanebex.rikkahub.discover.ui

import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEventEntity

/** 删除的可撤销快照（task + 它的 events）。 */
data class ScheduleDeleteUndo(
    val task: ScheduleEntity,
    val events: List<ScheduleEventEntity>,
)
