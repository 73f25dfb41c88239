package me.quanebex.ai.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Who wrote a message. The serial names are the role names of the OpenAI-style APIs.
 */
@Serializable
enum class MessageRole {
    @SerialName("system")
    SYSTEM,

    @SerialName("user")
    USER,

    @SerialName("assistant")
    ASSISTANT,

    @SerialName("tool")
    TOOL,
}
