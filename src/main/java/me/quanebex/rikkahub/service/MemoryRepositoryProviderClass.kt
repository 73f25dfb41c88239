/*
 * Defers resolving a MemoryRepository from Koin until the provider is invoked. Each call performs
 * a fresh lookup with the stored qualifier and parameters.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class MemoryRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> MemoryRepository {
    override fun invoke(): MemoryRepository {
        // Scoped components use their own scope; plain components use their Koin instance's root
        // scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get<MemoryRepository>(qualifier, parameters)
    }
}
