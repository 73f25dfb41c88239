/*
 * Defers resolving a ProviderManager from Koin until the provider is invoked. Each call performs a
 * fresh lookup with the stored qualifier and parameters.
 */
package me.quanebex.rikkahub.service

import me.quanebex.ai.provider.ProviderManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class ProviderManagerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ProviderManager {
    override fun invoke(): ProviderManager {
        // Scoped components use their own scope; other components use the root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get<ProviderManager>(qualifier, parameters)
    }
}
