/*
 * Acts as a function object that fetches ChatService from Koin each time it is invoked, with no
 * caching. The qualifier and parameter factory are handed straight to Koin, and either may be
 * null.
 */
package me.quanebex.rikkahub.data.backgroundtask

import me.quanebex.rikkahub.service.ChatService
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves ChatService from the component's own scope, or the root scope otherwise.
class ChatServiceLookup(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatService {
    override fun invoke(): ChatService {
        val scopeComponent = thisInject
        val q = qualifier
        val p = parameters
        // A scope component resolves through its own scope, so scoped definitions apply; any other
        // component uses the global root scope.
        return if (scopeComponent is KoinScopeComponent) {
            scopeComponent.scope.get(ChatService::class, q, p)
        } else {
            // Lookup failures from Koin are not caught here and reach the caller.
            scopeComponent.getKoin().scopeRegistry.rootScope.get(ChatService::class, q, p)
        }
    }
}
