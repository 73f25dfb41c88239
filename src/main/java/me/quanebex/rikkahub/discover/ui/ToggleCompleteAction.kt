/*
 * Turns toggling one schedule's completion into a no-argument callback: a Pop haptic, then the
 * caller's undo toast, then the view model's toggle.
 */
package me.quanebex.rikkahub.discover.ui

import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class ToggleCompleteAction(
    private val haptics: PremiumHaptics,
    private val showToggleUndoToast: (ScheduleEntity) -> Unit,
    private val schedule: ScheduleEntity,
    private val viewModel: ScheduleViewModel,
) : Function0<Unit> {
    override fun invoke() {
        haptics.perform(HapticPattern.Pop)
        // The toast receives the same captured schedule, and runs before the toggle is requested.
        showToggleUndoToast(schedule)
        viewModel.toggleComplete(schedule)
    }
}
