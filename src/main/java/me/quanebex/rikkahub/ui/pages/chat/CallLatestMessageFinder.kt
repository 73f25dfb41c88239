/*
 * Finds the newest user or assistant message created at or after a given timestamp and returns its
 * role with its text, stripped of code blocks, markdown markers and links. Nodes are first
 * filtered by time and context flag, then walked newest first, and the first node whose cleaned
 * text is not blank is the result.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.MessageSource
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.model.Conversation

internal class CallLatestMessageFinder {
    suspend fun find(
        conversation: Conversation,
        since: Long,
    ): ChatVM.CallLatestMessage? {
        // A timestamp of zero or below gives no window, so nothing is returned.
        if (since <= 0) return null

        // Messages excluded from context are still kept when their source is a call; asReversed
        // gives a reversed view, so the search starts at the newest node.
        val latestMessageNode = conversation.messageNodes
            .filter { node ->
                node.timelineCreatedAt >= since &&
                    (!node.currentMessage.skipContext || node.currentMessage.messageSource == MessageSource.CALL)
            }
            .asReversed()
            .firstNotNullOfOrNull { node ->
                when (node.role) {
                    MessageRole.USER,
                    MessageRole.ASSISTANT -> {
                        // Only text parts count; parts of any other type are dropped before
                        // joining.
                        val content = node.currentMessage.parts
                            .filterIsInstance<UIMessagePart.Text>()
                            .joinToString("") { it.text }
                            .trim()
                        // Strip code blocks, markdown markers and links
                        val cleanContent = Regex("```[\\s\\S]*?```")
                            .replace(content, "")
                            .replace(Regex("[#*_>`]+"), "")
                            .replace(Regex("\\[[^\\]]+\\]\\([^)]+\\)"), "")
                        // Example: a message holding only a fenced code block cleans to an empty
                        // string, so the search moves on to the next older node.
                        cleanContent.takeIf { it.isNotBlank() }?.let { body ->
                            ChatVM.CallLatestMessage(
                                node.role,
                                body,
                            )
                        }
                    }

                    else -> null
                }
            }
        return latestMessageNode
    }
}
