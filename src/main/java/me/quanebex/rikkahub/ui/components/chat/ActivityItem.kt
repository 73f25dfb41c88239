package me.quanebex.rikkahub.ui.components.chat

/**
 * Activity item for timeline display.
 */
data class ActivityItem(
    val type: ActivityType,
    val durationMs: Long? = null,
    val count: Int = 1,  // Stack count for aggregation like "Web ×3"
    val displayName: String? = null  // Tool provider name for display
)
