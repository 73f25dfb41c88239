/*
 * Finds the user or assistant message nearest the end of the conversation that was created at or
 * after a given time. It returns that message's text with code blocks, markdown marks and links
 * removed. Nodes whose cleaned text is blank are skipped in favour of earlier ones.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.model.Conversation

internal class ChatVM_callLatestMessage_1 {
    suspend operator fun invoke(conversation: Conversation, since: Long): ChatVM.CallLatestMessage? {
        // A zero or negative since turns the lookup off and yields null.
        if (since <= 0L) return null
        val latest = conversation.messageNodes
            .filter { it.timelineCreatedAt >= since }
            .asReversed()
            .firstNotNullOfOrNull { node ->
                when (node.role) {
                    MessageRole.USER,
                    MessageRole.ASSISTANT -> {
                        // Text parts are joined with no separator, so "Hi" and " there" become "Hi
                        // there" before trimming.
                        val text = node.currentMessage.parts
                            .filterIsInstance<UIMessagePart.Text>()
                            .joinToString(separator = "") { part -> part.text }
                            .trim()
                        // Strip code blocks, markdown markers and links
                        val sanitized = text
                            .replace(Regex("```[\\s\\S]*?```"), "")
                            .replace(Regex("[#*_>`]+"), "")
                            .replace(Regex("\\[[^\\]]+\\]\\([^)]+\\)"), "")
                            .ifBlank { null }
                        // Fenced blocks are removed before lone backticks, so their fences still
                        // match; a message holding only a code block ends blank and the search
                        // moves to an earlier node.
                        if (sanitized != null) {
                            ChatVM.CallLatestMessage(
                                role = node.role,
                                text = sanitized,
                            )
                        } else {
                            null
                        }
                    }

                    else -> null
                }
            }

        return latest
    }
}
