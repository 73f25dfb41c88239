/*
 * Resolves a GenerationHandler from Koin lazily, using the optional qualifier and parameters on
 * the first read only.
 */
package me.quanebex.rikkahub.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import me.quanebex.rikkahub.data.ai.GenerationHandler

private fun KoinComponent.generationHandlerProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): Lazy<GenerationHandler> = lazy {
    // A KoinScopeComponent looks the handler up in its own scope; any other component uses the
    // global Koin instance.
    if (this is KoinScopeComponent) {
        scope.get(GenerationHandler::class, qualifier, parameters)
    } else {
        getKoin().get(GenerationHandler::class, qualifier, parameters)
    }
}
