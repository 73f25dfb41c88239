/*
 * Lazily resolves a ConversationRepository from Koin on the first read of the returned Lazy, with
 * the optional qualifier and parameters, and caches that instance afterwards.
 */
package me.quanebex.rikkahub.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import me.quanebex.rikkahub.core.data.repository.ConversationRepository

private fun KoinComponent.conversationRepositoryProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): Lazy<ConversationRepository> = lazy {
    // A scoped component resolves from its own scope; any other component falls back to the global
    // Koin container.
    if (this is KoinScopeComponent) {
        scope.get(ConversationRepository::class, qualifier, parameters)
    } else {
        getKoin().get(ConversationRepository::class, qualifier, parameters)
    }
}
