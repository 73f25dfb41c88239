/*
 * Passes the AI logging manager's log list to the developer screen as a read-only StateFlow.
 */
package me.quanebex.rikkahub.ui.pages.developer

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.StateFlow
import me.quanebex.rikkahub.data.ai.AILogging
import me.quanebex.rikkahub.data.ai.AILoggingManager

class DeveloperVM(
    private val aiLoggingManager: AILoggingManager
) : ViewModel() {
    /**
     * This is the manager's own flow, so collectors see each new list it emits.
     */
    val logs: StateFlow<List<AILogging>> = aiLoggingManager.logs
}
