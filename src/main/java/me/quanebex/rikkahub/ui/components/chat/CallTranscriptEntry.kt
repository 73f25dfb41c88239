/*
 * Holds one transcript line, the speaker's role and the text, which is drawn as a single row.
 */
package me.quanebex.rikkahub.ui.components.chat

import me.quanebex.ai.core.MessageRole

data class CallTranscriptEntry(
    val role: MessageRole,
    val text: String,
)
