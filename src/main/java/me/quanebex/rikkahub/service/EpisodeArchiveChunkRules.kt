/*
 * Groups messages, in their original order, into archive batches. A batch closes when adding the
 * next message would exceed maxChars characters or maxMessages messages.
 */
package me.quanebex.rikkahub.service

import me.quanebex.ai.ui.UIMessage

/**
 * 按默认 chunk 规则切分情景归档批次。
 *
 * 规则：
 * - 超过 [maxChars] 就换批
 * - 超过 [maxMessages] 条消息就换批
 * - 不在相同 createdAt 中间断开
 */
internal fun splitEpisodeArchiveChunks(
    messages: List<UIMessage>,
    maxChars: Int,
    maxMessages: Int,
): List<List<UIMessage>> {
    val chunks = mutableListOf<List<UIMessage>>()
    var current = mutableListOf<UIMessage>()
    var currentChars = 0

    messages.forEach { message ->
        val messageChars = message.toContentText().length
        val messageTimeMillis = message.createdAtMillis()
        // A message with the same createdAt as the previous one is always appended, so a batch can
        // exceed both limits.
        val shouldKeepWithPrevious = current.isNotEmpty() && current.last().createdAtMillis() == messageTimeMillis
        // An empty batch never splits, so one oversize message still forms its own batch. For
        // example, with maxChars 100, messages of 60 then 50 chars split before the second.
        val needSplit = current.isNotEmpty() &&
            (currentChars + messageChars > maxChars || current.size + 1 > maxMessages) &&
            !shouldKeepWithPrevious
        if (needSplit) {
            chunks.add(current)
            current = mutableListOf()
            currentChars = 0
        }
        current.add(message)
        currentChars += messageChars
    }

    if (current.isNotEmpty()) {
        chunks.add(current)
    }

    return chunks
}
