/*
 * Callback bound to one task that asks the view model to delete it.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

internal class DeleteAgentTaskAction(
    private val vm: AssistantDetailVM,
    private val task: AgentTaskEntity,
) : (AgentTaskEntity) -> Unit {
    /**
     * The argument is ignored; the captured task is the one deleted.
     */
    override fun invoke(ignoredTask: AgentTaskEntity) {
        vm.deleteAgentTask(task)
    }
}
