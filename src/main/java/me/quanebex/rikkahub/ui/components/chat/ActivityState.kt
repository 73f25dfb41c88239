package me.quanebex.rikkahub.ui.components.chat

/**
 * Unified activity state model using a single sealed interface.
 */
sealed interface ActivityState {

    /** No activity to display */
    data object Hidden : ActivityState

    /** Currently reasoning */
    data class Reasoning(
        val startTimeMs: Long = System.currentTimeMillis()
    ) : ActivityState

    /** Currently executing a tool */
    data class ToolUse(
        val toolName: String,  // Original tool identifier
        val displayName: String,  // Tool provider display name
        val startTimeMs: Long = System.currentTimeMillis()
    ) : ActivityState

    /** Waiting for response (loading state) */
    data object Waiting : ActivityState

    /** All activities done, content streaming */
    data object Replying : ActivityState

    /** Single activity completed */
    data class CompletedSingle(
        val type: ActivityType,
        val durationMs: Long? = null,
        val toolName: String? = null,
        val displayName: String? = null,
        val count: Int = 1  // Stack count for tools (e.g., "Web ×3")
    ) : ActivityState

    /** Multiple activities completed */
    data class CompletedMultiple(
        val reasoningDurationMs: Long? = null,
        val toolsUsed: List<String> = emptyList()
    ) : ActivityState
}
