/*
 * Defers resolving a ChatSegmentDAO from Koin until the provider is invoked. Each call performs a
 * fresh lookup with the stored qualifier and parameters.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.core.data.db.dao.ChatSegmentDAO
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class ChatSegmentDaoProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatSegmentDAO {
    override fun invoke(): ChatSegmentDAO {
        // Scoped components use their own scope; plain components use the root scope of their Koin
        // instance.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get<ChatSegmentDAO>(qualifier, parameters)
    }
}
