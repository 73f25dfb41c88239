/*
 * Holds the values the top bar actions read for one chat, and isReadOnly is false when omitted.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid

internal data class TopBarActionState(
    val isEmpty: Boolean,
    val shouldUseCompactTemporaryToggle: Boolean,
    val assistantId: Uuid,
    val conversationId: Uuid,
    // Whether the chat is read-only
    val isReadOnly: Boolean = false,
)
