/*
 * Callback that marks its captured task for editing.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

internal class EditAgentTaskAction(
    private val task: AgentTaskEntity,
    private val showEditModelTask: MutableState<AgentTaskEntity?>,
) : () -> Unit {
    override fun invoke() {
        // Writing the state makes composables that read it recompose with this task.
        showEditModelTask.value = task
    }
}
