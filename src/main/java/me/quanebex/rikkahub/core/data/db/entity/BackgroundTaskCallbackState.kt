/*
 * Lifecycle states for delivering a task's callback injection, stored by name.
 */
package me.quanebex.rikkahub.core.data.db.entity

/**
 * Callback (injection) delivery state, tracked separately from [BackgroundTaskStatus].
 *
 * [COMPLETED] and [ABANDONED] are terminal states.
 */
enum class BackgroundTaskCallbackState {
    NONE,
    PENDING,
    DELIVERING,
    INJECTED,
    COMPLETED,
    ABANDONED;

    val isTerminal: Boolean get() = this == COMPLETED || this == ABANDONED

    companion object {
        /**
         * Matching on name is exact and case-sensitive; null or an unknown name returns null.
         */
        fun from(value: String?): BackgroundTaskCallbackState? = value?.let { key ->
            entries.firstOrNull { it.name == key }
        }
    }
}
