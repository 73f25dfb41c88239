package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/**
 * A mode the user defines in settings and turns on per conversation (Conversation.enabledModeIds).
 */
@Serializable
data class Mode(
    val id: Uuid = Uuid.random(),
    val name: String = "",
    /** What the mode adds to the conversation when it is on. */
    val prompt: String = "",
    /** On in each new conversation (ChatService.initializeConversation). */
    val defaultEnabled: Boolean = false,
)
