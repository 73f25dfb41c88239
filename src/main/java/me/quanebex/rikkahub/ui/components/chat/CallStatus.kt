/*
 * Lists six call states, from connecting through speaking to disconnected.
 */
package me.quanebex.rikkahub.ui.components.chat

enum class CallStatus {
    CONNECTING,
    LISTENING,
    THINKING,
    SPEAKING,
    DUCKING,
    DISCONNECTED,
}
