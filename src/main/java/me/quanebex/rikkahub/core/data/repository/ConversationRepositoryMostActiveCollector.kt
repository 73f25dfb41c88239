/*
 * Maps each upstream assistant count result to its assistantId and emits that id downstream.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.FlowCollector

class ConversationRepositoryMostActiveCollector<T>(private val collector: FlowCollector<String?>) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        val resultValue = (value as me.quanebex.rikkahub.core.data.db.dao.AssistantCountResult?)
        // A null result emits null instead of failing.
        collector.emit(resultValue?.assistantId)
    }
}
