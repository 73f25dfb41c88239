/*
 * Opens the edit dialog for one schedule as a no-argument callback, by writing to two Compose
 * states owned by the caller.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

internal class EditScheduleAction(
    private val schedule: ScheduleEntity,
    private val editingScheduleState: MutableState<ScheduleEntity?>,
    private val showEditDialogState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // The editing target is set first, then the dialog flag is raised.
        editingScheduleState.value = schedule
        showEditDialogState.value = true
    }
}
