/*
 * Execution states of a background task, stored by constant name and read back through from.
 */
package me.quanebex.rikkahub.core.data.db.entity

/**
 * Status of a background task through its execution lifecycle.
 *
 * [SUCCEEDED], [FAILED] and [CANCELLED] are terminal states. Callback delivery status
 * is tracked separately in [BackgroundTaskCallbackState].
 */
enum class BackgroundTaskStatus {
    QUEUED,
    RUNNING,
    COMMITTING,
    SUCCEEDED,
    FAILED,
    CANCELLED;

    val isTerminal: Boolean get() = this == SUCCEEDED || this == FAILED || this == CANCELLED

    companion object {
        /**
         * Exact, case-sensitive name match; null or unrecognized text gives null rather than a
         * default.
         */
        fun from(value: String?): BackgroundTaskStatus? = value?.let { key ->
            entries.firstOrNull { it.name == key }
        }
    }
}
