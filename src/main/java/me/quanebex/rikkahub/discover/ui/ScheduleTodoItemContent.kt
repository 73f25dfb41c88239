/*
 * Renders one row of a lazy schedule list. It casts the item at the given index to a schedule,
 * builds its toggle, edit, arrange and delete actions, and passes them to SwipeableScheduleItem.
 * Each action is remembered against the values it captures, so recompositions reuse the same
 * callback objects until the schedule or one of those inputs changes.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

class ScheduleTodoItemContent(
    private val items: List<Any?>,
    private val haptics: PremiumHaptics,
    private val showToggleUndoToast: Function1<ScheduleEntity, Unit>,
    private val viewModel: ScheduleViewModel,
    private val onArrangeTime: Function1<ScheduleEntity, Unit>,
    private val requestDelete: Function1<ScheduleEntity, Unit>,
    private val editingScheduleState: MutableState<ScheduleEntity?>,
    private val showEditDialogState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every entry of items must be a ScheduleEntity, or this cast throws.
        val schedule = items[index] as ScheduleEntity
        // The keys match the constructor arguments, so a new action is built only when one of them
        // changes.
        val onToggleComplete = remember(haptics, showToggleUndoToast, schedule, viewModel) {
            ToggleCompleteAction(haptics, showToggleUndoToast, schedule, viewModel)
        }
        // Keyed only on schedule, because the action writes to the two states when it is invoked,
        // not when it is built.
        val onEdit = remember(schedule) {
            EditScheduleAction(schedule, editingScheduleState, showEditDialogState)
        }
        val onArrange = remember(haptics, onArrangeTime, schedule) {
            ArrangeTimeAction(haptics, onArrangeTime, schedule)
        }
        val onDelete = remember(requestDelete, schedule) {
            RequestDeleteAction(requestDelete, schedule)
        }
        SwipeableScheduleItem(schedule, onToggleComplete, onEdit, onArrange, onDelete)
    }
}
