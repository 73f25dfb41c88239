/*
 * A no-argument action bound to one schedule row. Each call plays a long-press haptic pulse first,
 * then asks the view model to delete the row by its id.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

/** Plays haptic feedback and deletes the schedule. */
class DeleteScheduleHandler(
    private val haptic: HapticFeedback,
    private val viewModel: ScheduleViewModel,
    private val schedule: ScheduleEntity,
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        viewModel.deleteSchedule(schedule.id)
    }
}
