package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.Serializable

/**
 * Preference for how to allocate available context budget.
 */
@Serializable
enum class ContextPriority { CHAT_HISTORY, BALANCED, MEMORIES }
