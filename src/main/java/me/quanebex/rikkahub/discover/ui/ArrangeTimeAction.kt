/*
 * Wraps arranging a time for one schedule as a no-argument callback: a Thud haptic, then the
 * caller's onArrangeTime with the captured schedule.
 */
package me.quanebex.rikkahub.discover.ui

import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

internal class ArrangeTimeAction(
    private val haptics: PremiumHaptics,
    private val onArrangeTime: (ScheduleEntity) -> Unit,
    private val schedule: ScheduleEntity,
) : Function0<Unit> {
    override fun invoke() {
        haptics.perform(HapticPattern.Thud)
        onArrangeTime(schedule)
    }
}
