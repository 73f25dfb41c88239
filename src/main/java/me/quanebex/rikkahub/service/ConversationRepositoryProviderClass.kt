/*
 * Turns a deferred ConversationRepository lookup into a function object. The lookup happens
 * against Koin only when the object is invoked, and it is repeated on every call.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class ConversationRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ConversationRepository {
    override fun invoke(): ConversationRepository {
        // A KoinScopeComponent supplies its own scope; otherwise the root scope of the component's
        // Koin instance is used.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get<ConversationRepository>(qualifier, parameters)
    }
}
