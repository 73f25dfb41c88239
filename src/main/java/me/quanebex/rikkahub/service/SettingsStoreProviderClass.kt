/*
 * Defers resolving a SettingsStore from Koin until the provider is invoked. Each call performs a
 * fresh lookup with the stored qualifier and parameters.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.datastore.SettingsStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class SettingsStoreProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> SettingsStore {
    override fun invoke(): SettingsStore {
        // Scoped components use their own scope; other components use the root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get<SettingsStore>(qualifier, parameters)
    }
}
