/*
 * Supplies a DiaryRepository lazily through Koin, resolving it only when the Lazy is first read.
 */
package me.quanebex.rikkahub.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import me.quanebex.rikkahub.core.data.repository.DiaryRepository

internal fun KoinComponent.diaryRepositoryProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): Lazy<DiaryRepository> = lazy {
    // A KoinScopeComponent resolves from its own scope; otherwise the global container answers,
    // with the same qualifier and parameters.
    if (this is KoinScopeComponent) {
        scope.get(DiaryRepository::class, qualifier, parameters)
    } else {
        getKoin().get(DiaryRepository::class, qualifier, parameters)
    }
}
