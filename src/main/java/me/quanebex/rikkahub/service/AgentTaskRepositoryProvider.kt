/*
 * Wraps an AgentTaskRepository lookup in Koin as a function object. The lookup waits until the
 * object is invoked, and it runs again on every call because nothing is held between calls.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.core.data.repository.AgentTaskRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class AgentTaskRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> AgentTaskRepository {
    override fun invoke(): AgentTaskRepository {
        // A component with its own Koin scope resolves from that scope; any other component falls
        // back to the root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get<AgentTaskRepository>(qualifier, parameters)
    }
}
