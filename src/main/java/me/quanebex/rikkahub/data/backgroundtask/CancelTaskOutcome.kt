/*
 * Reports how a task cancel request ended: cancelled, not found, or refused with a reason.
 */
package me.quanebex.rikkahub.data.backgroundtask

sealed interface CancelTaskOutcome {
    data object Cancelled : CancelTaskOutcome
    data object NotFound : CancelTaskOutcome
    data class NotCancellable(val reason: String) : CancelTaskOutcome
}
