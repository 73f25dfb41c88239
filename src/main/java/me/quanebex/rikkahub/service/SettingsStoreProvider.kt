/*
 * Resolves a SettingsStore from Koin on the first read of the returned Lazy, then keeps that
 * instance.
 */
package me.quanebex.rikkahub.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import me.quanebex.rikkahub.data.datastore.SettingsStore

private fun KoinComponent.settingsStoreProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): Lazy<SettingsStore> = lazy {
    // A KoinScopeComponent draws the store from its own scope; other components use the global
    // Koin container.
    if (this is KoinScopeComponent) {
        scope.get(SettingsStore::class, qualifier, parameters)
    } else {
        getKoin().get(SettingsStore::class, qualifier, parameters)
    }
}
