/*
 * Lists the stages a print task can be in and marks which of them end it.
 */
package me.quanebex.rikkahub.data.print

enum class PrintTaskStatus {
    PREPARING,
    AWAITING_CONFIRMATION,
    CONNECTING,
    SENDING,
    COMPLETED,
    FAILED,
    CANCELLED,
    OUTCOME_UNKNOWN;

    /**
     * True for the last four states and false for the first four.
     */
    val isTerminal: Boolean
        get() = this == COMPLETED || this == FAILED || this == CANCELLED || this == OUTCOME_UNKNOWN
}
