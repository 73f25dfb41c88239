/*
 * Works as a callable that looks up SettingsStore in Koin on every invoke, without keeping the
 * instance. Both the optional qualifier and the optional parameter factory go to Koin unchanged.
 */
package me.quanebex.rikkahub.data.backgroundtask

import me.quanebex.rikkahub.data.datastore.SettingsStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves SettingsStore from the component's own scope, or the root scope otherwise.
class SettingsStoreLookup(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> SettingsStore {
    override fun invoke(): SettingsStore {
        val scopeComponent = thisInject
        val q = qualifier
        val p = parameters
        // The check happens at each invoke, choosing the component's own scope when it has one and
        // the root scope otherwise.
        return if (scopeComponent is KoinScopeComponent) {
            scopeComponent.scope.get(SettingsStore::class, q, p)
        } else {
            // Errors from a failed lookup propagate to the caller unhandled.
            scopeComponent.getKoin().scopeRegistry.rootScope.get(SettingsStore::class, q, p)
        }
    }
}
