/*
 * A no-argument action bound to one schedule row. Each call plays a text-handle-move haptic pulse,
 * then passes the whole entity to the view model's toggleComplete.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

/** Plays haptic feedback and toggles the completion state of the schedule. */
class ToggleCompleteHandler(
    private val haptic: HapticFeedback,
    private val viewModel: ScheduleViewModel,
    private val schedule: ScheduleEntity,
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        viewModel.toggleComplete(schedule)
    }
}
