/*
 * Defers resolving a MemoryRepository through Koin until the returned Lazy is first read, then
 * keeps that instance.
 */
package me.quanebex.rikkahub.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import me.quanebex.rikkahub.core.data.repository.MemoryRepository

private fun KoinComponent.memoryRepositoryProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): Lazy<MemoryRepository> = lazy {
    // The component's own scope is used when it is a KoinScopeComponent; other components fall
    // back to the global Koin container.
    if (this is KoinScopeComponent) {
        scope.get(MemoryRepository::class, qualifier, parameters)
    } else {
        getKoin().get(MemoryRepository::class, qualifier, parameters)
    }
}
