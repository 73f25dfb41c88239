/*
 * Lazy-list item body that draws the agent task at a given index, wiring delete to the view model
 * and edit to the shared edit state.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

class AgentTaskItemContent(
    private val items: List<AgentTaskEntity>,
    private val vm: AssistantDetailVM,
    private val showEditModelTask: MutableState<AgentTaskEntity?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // Throws if i is outside items.
        val task = items[i]
        AgentTaskItem(
            task,
            remember(vm, task) { DeleteAgentTaskAction(vm, task) },
            remember(task) { EditAgentTaskAction(task, showEditModelTask) },
        )
    }
}
