package me.quanebex.rikkahub.data.ai

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Keeps the latest provider requests in memory, newest first; the oldest drop off past [MAX_LOGS].
 */
class AILoggingManager {
    private val _logs = MutableStateFlow<List<AILogging>>(emptyList())
    val logs: StateFlow<List<AILogging>> = _logs.asStateFlow()

    fun addLog(log: AILogging) {
        _logs.update { (listOf(log) + it).take(MAX_LOGS) }
    }

    private companion object {
        const val MAX_LOGS = 100
    }
}
