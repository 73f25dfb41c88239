/*
 * Ties an accessibility service to the enabled monitor tasks. When the system binds the service, a
 * coroutine on the service's own scope collects the repository's flow of enabled tasks into a
 * collector that is handed this service. onDestroy cancels that scope, which ends the collection.
 * Accessibility events and interrupts are ignored.
 */
package me.quanebex.rikkahub.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.core.data.db.entity.AgentMonitorTaskEntity
import me.quanebex.rikkahub.core.data.repository.AgentMonitorTaskRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The accessibility service behind the assistants' monitor tasks (see PeekUserTool). Once the
 * system connects it, it keeps [cachedEnabledTasks] up to date with the enabled tasks.
 */
class EvoliaMonitorService : AccessibilityService(), KoinComponent {
    private val monitorTaskRepository: AgentMonitorTaskRepository by inject()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Volatile so a value stored from the collecting coroutine's thread is seen by readers on
     * other threads.
     */
    @Volatile
    var cachedEnabledTasks: List<AgentMonitorTaskEntity> = emptyList()

    override fun onServiceConnected() {
        super.onServiceConnected()
        scope.launch {
            monitorTaskRepository.getAllEnabledTasks().collect(OnServiceConnectedCollector(this@EvoliaMonitorService))
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
