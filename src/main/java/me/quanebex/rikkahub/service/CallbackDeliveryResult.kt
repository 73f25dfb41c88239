/*
 * Lists the four outcomes a callback delivery attempt can report.
 */
package me.quanebex.rikkahub.service

enum class CallbackDeliveryResult {
    Delivered,
    Busy,
    AgentMissing,
    ConversationMissing,
}
