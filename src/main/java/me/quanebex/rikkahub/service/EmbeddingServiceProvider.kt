/*
 * Wraps an EmbeddingService lookup so Koin resolves it only when the provider is invoked. Each
 * call performs a fresh lookup.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.core.data.ai.EmbeddingService
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class EmbeddingServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> EmbeddingService {
    override fun invoke(): EmbeddingService {
        // Scoped components use their own scope; plain components use their Koin instance's root
        // scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get<EmbeddingService>(qualifier, parameters)
    }
}
