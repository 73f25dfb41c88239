package me.quanebex.rikkahub.discover.ui

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

/** Marks the schedule as being edited and opens the edit dialog. */
class EditScheduleHandler(
    private val schedule: ScheduleEntity,
    private val editingScheduleState: MutableState<ScheduleEntity?>,
    private val showEditDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // This is stored before the dialog flag is raised, so the schedule to edit is already set
        // when the flag turns true.
        editingScheduleState.value = schedule
        showEditDialogState.value = true
    }
}
