/*
 * Models the three outcomes of delivering a callback, where only Abandoned carries a reason
 * string.
 */
package me.quanebex.rikkahub.data.backgroundtask

sealed interface CallbackDeliveryOutcome {
    data object Delivered : CallbackDeliveryOutcome
    data object Deferred : CallbackDeliveryOutcome
    data class Abandoned(val reason: String) : CallbackDeliveryOutcome
}
